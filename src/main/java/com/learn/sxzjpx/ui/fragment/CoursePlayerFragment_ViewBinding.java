package com.learn.sxzjpx.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.view.MkPlayerTouch;
import com.learn.sxzjpx.view.MkPlayerView;

/**
 * Binds the course player fragment's views and click handlers; unbind() undoes every binding made
 * here.
 */
public class CoursePlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CoursePlayerFragment target;

  private View imgFullwindowView;
  private View imgPlayerView;
  private View tvLimpidView;
  private View llLimpidSelectedView;
  private View currentLimpidView;
  private View videoImgMenuView;
  private View tvLimpidGqView;
  private View tvLimpidLcView;
  private View videoBtnBackView;
  private View imgBackgroupPlayView;

  @UiThread
  public CoursePlayerFragment_ViewBinding(final CoursePlayerFragment target, View source) {
    // The base class binds its own fields first, so those are already set when the fields below
    // are assigned.
    super(target, source);

    this.target = target;

    // Throws if the id is absent or the view is not of the given type; the quoted string only
    // names the field in that error.
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", MkPlayerView.class);
    target.touchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'touchView'", MkPlayerTouch.class);
    // A single lookup feeds both the field and the click handler. The view is also kept locally so
    // unbind() can still detach the listener after the target's field is cleared.
    View view = Utils.findRequiredView(source, R.id.img_fullwindow, "field 'imgFullwindow' and method 'onViewClicked'");
    target.imgFullwindow = Utils.castView(view, R.id.img_fullwindow, "field 'imgFullwindow'", ImageView.class);
    imgFullwindowView = view;
    // The debouncing listener drops a repeated click that arrives before an earlier bound click
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_player, "field 'imgPlayer' and method 'onViewClicked'");
    target.imgPlayer = Utils.castView(view, R.id.img_player, "field 'imgPlayer'", ImageView.class);
    imgPlayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.seek = Utils.findRequiredViewAsType(source, R.id.seek, "field 'seek'", SeekBar.class);
    target.tvProTimer = Utils.findRequiredViewAsType(source, R.id.tv_pro_timer, "field 'tvProTimer'", TextView.class);
    target.tvProTimer2 = Utils.findRequiredViewAsType(source, R.id.tv_pro_timer2, "field 'tvProTimer2'", TextView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    target.ll_progress = Utils.findRequiredView(source, R.id.ll_progress, "field 'll_progress'");
    target.videoBottomLayout = Utils.findRequiredView(source, R.id.video_bottom_layout, "field 'videoBottomLayout'");
    target.videoTopLayout = Utils.findRequiredView(source, R.id.video_top_layout, "field 'videoTopLayout'");
    view = Utils.findRequiredView(source, R.id.tv_limpid, "field 'tvLimpid' and method 'onViewClicked'");
    target.tvLimpid = Utils.castView(view, R.id.tv_limpid, "field 'tvLimpid'", TextView.class);
    tvLimpidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The quality list and its option views all go to onLimpidClick; the other clickable views
    // share onViewClicked.
    view = Utils.findRequiredView(source, R.id.ll_limpid_selected, "field 'llLimpidSelected' and method 'onLimpidClick'");
    target.llLimpidSelected = Utils.castView(view, R.id.ll_limpid_selected, "field 'llLimpidSelected'", ViewGroup.class);
    llLimpidSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_limpid_bq, "field 'currentLimpid' and method 'onLimpidClick'");
    target.currentLimpid = Utils.castView(view, R.id.tv_limpid_bq, "field 'currentLimpid'", TextView.class);
    currentLimpidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_img_menu, "field 'videoImgMenu' and method 'onViewClicked'");
    target.videoImgMenu = Utils.castView(view, R.id.video_img_menu, "field 'videoImgMenu'", ImageView.class);
    videoImgMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlPlay = Utils.findRequiredViewAsType(source, R.id.rl_play, "field 'rlPlay'", RelativeLayout.class);
    // These views have no field on the target. They are looked up only to attach the listener, and
    // the reference is kept only so unbind() can detach it.
    view = Utils.findRequiredView(source, R.id.tv_limpid_gq, "method 'onLimpidClick'");
    tvLimpidGqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_limpid_lc, "method 'onLimpidClick'");
    tvLimpidLcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLimpidClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_btn_back, "method 'onViewClicked'");
    videoBtnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_backgroup_play, "method 'onViewClicked'");
    imgBackgroupPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CoursePlayerFragment target = this.target;
    // A second unbind() throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.player = null;
    target.touchView = null;
    target.imgFullwindow = null;
    target.imgPlayer = null;
    target.seek = null;
    target.tvProTimer = null;
    target.tvProTimer2 = null;
    target.tv_video_title = null;
    target.ll_progress = null;
    target.videoBottomLayout = null;
    target.videoTopLayout = null;
    target.tvLimpid = null;
    target.llLimpidSelected = null;
    target.currentLimpid = null;
    target.videoImgMenu = null;
    target.rlPlay = null;

    // The anonymous listeners capture the fragment, so each one is removed to stop the views
    // keeping the fragment reachable.
    imgFullwindowView.setOnClickListener(null);
    imgFullwindowView = null;
    imgPlayerView.setOnClickListener(null);
    imgPlayerView = null;
    tvLimpidView.setOnClickListener(null);
    tvLimpidView = null;
    llLimpidSelectedView.setOnClickListener(null);
    llLimpidSelectedView = null;
    currentLimpidView.setOnClickListener(null);
    currentLimpidView = null;
    videoImgMenuView.setOnClickListener(null);
    videoImgMenuView = null;
    tvLimpidGqView.setOnClickListener(null);
    tvLimpidGqView = null;
    tvLimpidLcView.setOnClickListener(null);
    tvLimpidLcView = null;
    videoBtnBackView.setOnClickListener(null);
    videoBtnBackView = null;
    imgBackgroupPlayView.setOnClickListener(null);
    imgBackgroupPlayView = null;

    // The base bindings are released last, in the reverse order of the constructor.
    super.unbind();
  }
}
