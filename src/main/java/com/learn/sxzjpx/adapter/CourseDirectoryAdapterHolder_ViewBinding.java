package com.learn.sxzjpx.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.view.RoundProgressBar;

@SuppressWarnings("all")
public class CourseDirectoryAdapterHolder_ViewBinding implements Unbinder {
    private CourseDirectoryAdapterHolder target;

    /**
     * This must run on the UI thread, as the annotation requires.
     */
    @UiThread
    public CourseDirectoryAdapterHolder_ViewBinding(CourseDirectoryAdapterHolder target, View source) {
        this.target = target;

        target.rl_left_split = Utils.findRequiredViewAsType(source, R.id.rl_left_split, "field 'rl_left_split'", RelativeLayout.class);
        target.rl_download_status = Utils.findRequiredViewAsType(source, R.id.rl_download_status, "field 'rl_download_status'", RelativeLayout.class);
        target.chapter_progress = Utils.findRequiredViewAsType(source, R.id.chapter_progress, "field 'chapter_progress'", TextView.class);
        target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
        target.tv_directory_number = Utils.findRequiredViewAsType(source, R.id.tv_directory_number, "field 'tv_directory_number'", TextView.class);
        target.tv_directory_name = Utils.findRequiredViewAsType(source, R.id.tv_directory_name, "field 'tv_directory_name'", TextView.class);
        target.tv_download_size = Utils.findRequiredViewAsType(source, R.id.tv_download_size, "field 'tv_download_size'", TextView.class);
        target.tv_download_status = Utils.findRequiredViewAsType(source, R.id.tv_download_status, "field 'tv_download_status'", TextView.class);
        target.img_download_status = Utils.findRequiredViewAsType(source, R.id.img_download_status, "field 'img_download_status'", ImageView.class);
        target.img_download_backgroup = Utils.findRequiredViewAsType(source, R.id.img_download_backgroup, "field 'img_download_backgroup'", ImageView.class);
        target.download_progress = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'download_progress'", RoundProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind may run only once. target is cleared before the fields, so a second call is
        // detected and throws.
        CourseDirectoryAdapterHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears every view reference. Holder code that touches these views after this point gets
        // null.
        target.rl_left_split = null;
        target.rl_download_status = null;
        target.chapter_progress = null;
        target.tv_num = null;
        target.tv_directory_number = null;
        target.tv_directory_name = null;
        target.tv_download_size = null;
        target.tv_download_status = null;
        target.img_download_status = null;
        target.img_download_backgroup = null;
        target.download_progress = null;

    }
}
