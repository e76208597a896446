/*
 * Hosts the course video player and decides when and what it plays. A directory click arrives as a
 * sticky EvsCourseDirItemClick event and sets indexGroup/indexChild. startPlayer then runs the
 * optional face check and startStudyPlayer runs the optional attendance check, which may first
 * POST for a study token. Only then does playCourse resolve the item, its chapter number and its
 * source path. Player callbacks feed the CourseStudyUtil that playCourse builds, which saves
 * position and study time and posts progress events. On completion moveNextPlayer posts the next
 * click event. While attendance is on, a 5-second heartbeat checks the token and can stop the
 * session.
 */
package com.learn.sxzjpx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.MenuPopupwindowAdapter;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.StudyStatusBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;
import com.learn.sxzjpx.view.MkPlayerTouch;
import com.learn.sxzjpx.view.MkPlayerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class CoursePlayerFragment extends BaseFragment implements MkPlayerTouch.OnVideoTouchListener {
    @BindView(R.id.video_bottom_layout)
    View videoBottomLayout;
    @BindView(R.id.video_img_menu)
    ImageView videoImgMenu;
    @BindView(R.id.touchView)
    MkPlayerTouch touchView;
    @BindView(R.id.player)
    MkPlayerView player;
    @BindView(R.id.ll_progress)
    View ll_progress;
    @BindView(R.id.tv_video_title)
    TextView tv_video_title;
    @BindView(R.id.video_top_layout)
    View videoTopLayout;
    @BindView(R.id.ll_limpid_selected)
    ViewGroup llLimpidSelected;
    @BindView(R.id.tv_limpid)
    TextView tvLimpid;
    @BindView(R.id.seek)
    SeekBar seek;
    @BindView(R.id.rl_play)
    RelativeLayout rlPlay;
    @BindView(R.id.img_fullwindow)
    ImageView imgFullwindow;
    @BindView(R.id.img_player)
    ImageView imgPlayer;
    @BindView(R.id.tv_pro_timer2)
    TextView tvProTimer2;
    @BindView(R.id.tv_pro_timer)
    TextView tvProTimer;
    @BindView(R.id.tv_limpid_bq)
    TextView currentLimpid;

    private Activity mActivity;
    private OnCallBackLinstener mCallBack;
    private IEventBus.EvsCourseData courseDetailBean;
    private IEventBus.EvsIsCourseCheck isCourseCheck;

    private PopupWindow menuPopupWindow;
    private MenuPopupwindowAdapter menuPopupwindowAdapter;
    /**
     * Position of the playing item in courseDetailBean.scormBean.childList; -1/-1 until the first
     * click event arrives. indexChild -1 means the group entry itself is the playable item.
     */
    private int indexGroup = -1, indexChild = -1;
    private final int REQUEST_CODE_SETUP_STUDY = 0x101;
    private final int REQUEST_CODE_CHECKOUT_STUDY = 0x102;
    public static final int TYPE_DETAIL = 0x00;
    public static final int TYPE_SING = 0x01;
    private final int startType;
    /**
     * isOnePlay is true only until the first playCourse call. Only that call can set
     * isShowLastChater to true, and playCourse resets both to false afterwards.
     */
    public boolean isOnePlay = true, isShowLastChater = true;

    /**
     * Rebuilt by every playCourse call before the source path is set, so the player callbacks that
     * use it always write to the current item.
     */
    private CourseStudyUtil courseStudyUtil;
    /**
     * Holds the attendance heartbeat subscription; non-null means a heartbeat is running.
     */
    private Disposable disposable;

    /**
     * Takes arguments, which is why ValidFragment lint is suppressed. A null listener hides the
     * full-screen button and the play overlay in initViewData.
     */
    public CoursePlayerFragment(OnCallBackLinstener linstener, int type) {
        this.startType = type;
        this.mCallBack = linstener;
    }

    public interface OnCallBackLinstener {
        void setScreenOrientation();
    }

    @Override
    public int getLayoutId() {
        // The host activity is cached here because back, orientation checks and popup inflation
        // all use mActivity.
        mActivity = getActivity();
        return R.layout.layout_course_player;
    }

    @Override
    public void initViewData() {
        player.initPlayer();
        // Registering delivers any sticky course data, check and click events at once, so they can
        // reach this fragment before initView has run.
        Evs.reg(this);
        if (this.mCallBack == null) {
            imgFullwindow.setVisibility(View.GONE);
            rlPlay.setVisibility(View.GONE);
        }

        // Returning true consumes every touch on the overlay, so touches don't pass to the views
        // beneath it.
        rlPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        refreshLimpidUi();
        touchView.setOnVideoTouchListener(this);
        player.setSeekBar(seek);
        // When the app disables seeking, the bar stays as a progress display only.
        if (AppUtils.IsSeekbarNo()) {
            seek.setClickable(false);
            seek.setEnabled(false);
            seek.setSelected(false);
            seek.setFocusable(false);
        }
        player.setOnStatusListener(new MkPlayerView.OnPlayerListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }

            @Override
            public void onPlayerTimer(int timer) {
                // Skipped while the source is not loaded, so ticks before preparation don't write
                // progress. Each tick adds one unit of study time, records the total length in
                // seconds (ms / 1000) and the current position, and saves.
                if (!isDetached() && player.isLoad()) {
                    //播放进度记录
                    courseStudyUtil.addStudyTime(1);
                    courseStudyUtil.addDurationTime(player.getMaxPlayerProgress() / 1000);
                    courseStudyUtil.setStudyPlayLocation(player.getPlayerProgress());
                    courseStudyUtil.saveData();
                    // Both events are sticky so the course detail and directory views can pick up
                    // the latest progress even if they register later.
                    Evs.a.postSticky(new IEventBus.EvsCourseBeanCheck());
                    Evs.a.postSticky(new IEventBus.EvsCourseScormProgress(courseDetailBean.courseBean, courseDetailBean.scormBean, indexGroup, indexChild));
                }
            }

            @Override
            public void onTimer() {
                if (!isDetached()) {

                }
            }

            @Override
            public void onCompletion() {
                //记录播放结束
                courseStudyUtil.setStudyPlayLocation(0);
                courseStudyUtil.studyFinish();
                courseStudyUtil.saveData();
                //播放下一集
                moveNextPlayer();
            }

            @Override
            public void onUpdatePlayerStatus(boolean isPlayer) {
                // Every play/pause change saves the current position, so leaving mid-item resumes
                // from there.
                if (player.isLoad()) {
                    courseStudyUtil.setStudyPlayLocation(player.getPlayerProgress());
                    courseStudyUtil.saveData();
                }
                if (isPlayer) {
                    imgPlayer.setImageResource(R.drawable.btn_pause_blue);
                } else {
                    imgPlayer.setImageResource(R.drawable.btn_play_blue);
                }
            }

            @Override
            public void onLoadingStart() {
                ll_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingEnd() {
                ll_progress.setVisibility(View.GONE);
            }

            @Override
            public void onPrepared() {
                // Seeks to the stored position before start(), and records the total length so
                // saved progress can be judged against it.
                if (player.isLoad()) {
                    player.setPlayerProgress(courseStudyUtil.getStudyPlayLocation());
                    courseStudyUtil.setStudyPlayDuration(player.getMaxPlayerProgress());
                    courseStudyUtil.saveData();
                }
                player.start();
            }
        });
        player.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Builds "mm:ss/mm:ss" from millisecond values, e.g. progress 65000 and max 754000
                // give "01:05/12:34". Minutes are not wrapped at 60, and negative values show as
                // 00:00.
                int tolaProgress = seekBar.getMax();
                if (tolaProgress < 0) {
                    tolaProgress = 0;
                }

                if (progress < 0) {
                    progress = 0;
                }
                tolaProgress = tolaProgress / 1000;
                progress = progress / 1000;
                String format = new Formatter().format("%02d:%02d/%02d:%02d", progress / 60, progress % 60, tolaProgress / 60, tolaProgress % 60).toString();
                tvProTimer.setText(format);
                tvProTimer2.setText(format);
            }

            // While the thumb is dragged the controls are held (callStart); releasing returns them
            // to the delayed path, as the menu popup does.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchView.callStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchView.callDelayStart();
            }
        });
        player.getMediaPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        touchView.callDelayStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        touchView.callDelayStart();
    }

    @Override
    public void callStop() {
        super.callStop();
        if (touchView != null) touchView.callEnd();
        if (player != null && player.isPlayer()) {
            player.pause();
        }
        // Stops the heartbeat, so no checkout requests are sent while the fragment is stopped;
        // playCourse restarts it.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void callDestroy() {
        // Removing the sticky click keeps a later registration from replaying this item. The menu
        // adapter, registered when the popup was built, is unregistered here.
        Evs.a.removeStickyEvent(IEventBus.EvsCourseDirItemClick.class);
        Evs.unreg(menuPopupwindowAdapter);
        if (player != null) {
            player.replase();
        }
        if (touchView != null) {
            touchView.callRemove();
        }
        super.callDestroy();
    }

    @OnClick({R.id.tv_limpid_bq, R.id.tv_limpid_gq, R.id.tv_limpid_lc, R.id.ll_limpid_selected})
    public void onLimpidClick(View v) {
        touchView.callDelayStart();
        llLimpidSelected.setVisibility(View.GONE);
        // Clicking the panel background only hides it. The three quality labels mark themselves
        // selected, store their tag as an integer under "play_limpid" and restart playback through
        // the face/attendance checks.
        switch (v.getId()) {
            case R.id.tv_limpid_bq:
            case R.id.tv_limpid_gq:
            case R.id.tv_limpid_lc:
                if (currentLimpid != null)
                    currentLimpid.setSelected(false);
                if (currentLimpid != v) {
                    currentLimpid = (TextView) v;
                    tvLimpid.setText(currentLimpid.getText());
                }
                currentLimpid.setSelected(true);
                // The view tag must parse as an integer; refreshLimpidUi maps stored 1, 2 and 3
                // back to these labels.
                SharedPreUtil.i().put("play_limpid", Integer.parseInt(currentLimpid.getTag().toString()));
                startPlayer();
                break;
        }
    }

    @OnClick({R.id.video_btn_back, R.id.video_img_menu, R.id.img_fullwindow, R.id.img_player, R.id.tv_limpid, R.id.img_backgroup_play})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.video_btn_back:
                mActivity.onBackPressed();
                touchView.callEnd();
                break;
            case R.id.video_img_menu:
                touchView.callStart();
                showMenuPopupwindow();
                break;
            case R.id.img_fullwindow:
                if (mCallBack != null) {
                    mCallBack.setScreenOrientation();
                }
                touchView.callDelayStart();
                break;
            // Resuming also re-posts which directory entry is playing, so the list highlight
            // follows the player.
            case R.id.img_player:
                touchView.callDelayStart();
                if (player.isPlayer()) {
                    player.pause();
                } else {
                    player.start();
                    initCheckScormDefault();
                }
                break;
            case R.id.tv_limpid:
                llLimpidSelected.setVisibility(View.VISIBLE);
                touchView.callStart();
                break;
            // Posts the current indices with isPlayer true. onEvsClickItemChange sees the same
            // item and either starts it through startPlayer or resumes it.
            case R.id.img_backgroup_play:
                Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(indexGroup, indexChild, true));
                break;
        }
    }


    /**
     * Finds scormBeanItem in the course tree and posts its group/child indices. Without a match it
     * posts group 0 with child 0, or -1 when group 0 has no children. Needs a non-empty top-level
     * list because get(0) is read first.
     */
    private void initCheckScormDefault() {
        int indexG = 0, indexC = courseDetailBean.scormBean.childList.get(0).childList.size() > 0 ? 0 : -1;
        scorm:
        if (scormBeanItem != null) {
            for (int g = 0; g < courseDetailBean.scormBean.childList.size(); g++) {
                ScormBean scormBean = courseDetailBean.scormBean.childList.get(g);
                // A match on a group ends the outer loop with indexC -1. A match on a child leaves
                // both loops through the scorm label.
                if (scormBeanItem.identifier.equals(scormBean.identifier)) {
                    indexG = g;
                    indexC = -1;
                    break;
                }
                for (int c = 0; c < scormBean.childList.size(); c++) {
                    ScormBean childBean = scormBean.childList.get(c);
                    if (scormBeanItem.identifier.equals(childBean.identifier)) {
                        indexG = g;
                        indexC = c;
                        break scorm;
                    }
                }
            }
        }
        Evs.a.postSticky(new IEventBus.EvsCourseDirItemClickPlay(indexG, indexC));
    }

    /**
     * The popup is built once and reused. Its adapter is registered on the event bus here and
     * unregistered in callDestroy.
     */
    void showMenuPopupwindow() {
        if (menuPopupWindow == null) {
            View viewLayout = View.inflate(mActivity, R.layout.layout_popupwindow_menu, null);
            // Width is 30% of the top bar, e.g. 1920 px gives 576. Height fills the gap between
            // the top bar's bottom and the bottom bar's top, so it must be built after layout.
            menuPopupWindow = new PopupWindow(viewLayout, (int) (videoTopLayout.getWidth() * 0.3), videoBottomLayout.getTop() - videoTopLayout.getBottom(), false);
            menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    touchView.callDelayStart();
                }
            });
            menuPopupWindow.setFocusable(true);
            // A background drawable together with setFocusable(true) lets touches outside the
            // popup dismiss it.
            menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            menuPopupWindow.setAnimationStyle(R.style.PopuAnimation);

            ExpandableListView expandableMenuListView = menuPopupWindow.getContentView().findViewById(R.id.exp_menu_list);
            menuPopupwindowAdapter = new MenuPopupwindowAdapter(courseDetailBean.courseBean, courseDetailBean.scormBean);
            Evs.reg(menuPopupwindowAdapter);
            expandableMenuListView.setAdapter(menuPopupwindowAdapter);
            // Group clicks are consumed so groups can't collapse; with the loop below, every group
            // stays expanded.
            expandableMenuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            for (int i = 0; i < menuPopupwindowAdapter.getGroupCount(); i++) {
                expandableMenuListView.expandGroup(i);
            }
        }
        menuPopupWindow.showAsDropDown(videoImgMenu);
    }

    /**
     * Checks run in order: face collection, then face match, then attendance (startStudyPlayer). A
     * failed step shows a dialog and returns without playing.
     */
    void startPlayer() {
        if (AppUtils.IsAddFace()) {
            if (MyApplication.getUserface() == 0) {//未完成人脸采集
                faceSetup();
            } else {
                if (!SharedPreUtil.i().get("face_match", false)) {//false 为验证没有通过
                    faceMatch();
                } else {
                    startStudyPlayer();
                }
            }
        } else {
            startStudyPlayer();
        }
    }

    /**
     * A missing "COURSE_STUDY_UUID" means no attendance session exists yet. The setup request's
     * success handler stores the token and then plays.
     */
    void startStudyPlayer() {
        if (AppUtils.IsCourseStudyCheck()) {
            String studyId = SharedPreUtil.i().get("COURSE_STUDY_UUID", "");
            if (studyId.equals("")) {//未开始考勤
                setUpStudyCourse();
            } else {
                playCourse();
            }
        } else {
            playCourse();
        }
    }

    /**
     * Same face checks as startPlayer, but it never continues to playback.
     */
    void setFaceCheck() {//判断是否需要验证人脸
        if (AppUtils.IsAddFace()) {
            if (MyApplication.getUserface() == 0) {//未完成人脸采集
                faceSetup();
            } else {
                if (!SharedPreUtil.i().get("face_match", false)) {//false 为验证没有通过
                    faceMatch();
                }
            }
        }
    }

    void faceSetup() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("课程需要进行人脸识别后才能正常学习，请及时做采集");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                threeLivenessType();
                Intent intent = new Intent(getContext(), FaceLivenessExpActivity.class);
                intent.putExtra("type", 0x00);//type 0为人脸录入
                getContext().startActivity(intent);

            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Unlike faceSetup, the course id is passed along as a string.
     */
    void faceMatch() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("课程需要进行人脸识别成功后才能正常学习，请识别");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                oneLivenessType();
                Intent intent = new Intent(getContext(), FaceLivenessExpActivity.class);
                intent.putExtra("type", 0x01);//type 1为人脸验证
                intent.putExtra("courseid", courseDetailBean.courseBean.course_id + "");
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    void setUpStudyCourse() {
        NetXutils.instance().post(REQUEST_CODE_SETUP_STUDY, RequestParamsFactory.setUpStudyCourse(), this);
    }

    /**
     * Sends the stored study token; an empty token is sent as is if the session was cleared.
     */
    void checkoutStudyCourse() {
        NetXutils.instance().postX(REQUEST_CODE_CHECKOUT_STUDY, RequestParamsFactory.checkoutStudyCourse(SharedPreUtil.i().get("COURSE_STUDY_UUID", "")), this);
    }

    /**
     * Emits first after 5 s and every 5 s after that on the main thread. The null check keeps
     * repeated playCourse calls from starting a second heartbeat.
     */
    void setcheckOut() {
        if (disposable == null) {
            disposable = Observable.interval(5 * 1000, TimeUnit.MILLISECONDS).
                    subscribeOn(Schedulers.io())//子线程中执行
                    .observeOn(AndroidSchedulers.mainThread())//UI线程中更新UI
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            checkoutStudyCourse();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // On setup success the returned token is stored before playCourse, so the heartbeat it
        // starts checks out with that token.
        if (result.requestCode == REQUEST_CODE_SETUP_STUDY) {
            StudyStatusBean studyBean = GsonUtils.gson().fromJson(result.resultString, StudyStatusBean.class);
            SharedPreUtil.i().put("COURSE_STUDY_UUID", studyBean.token);
            playCourse();
        } else if (result.requestCode == REQUEST_CODE_CHECKOUT_STUDY) {
            LogUtils.e(result.resultString);
            StudyStatusBean studyBean = GsonUtils.gson().fromJson(result.resultString, StudyStatusBean.class);
            // check_status 0 ends the session: the token is cleared, the heartbeat is disposed and
            // EvsCheckOutCourse is posted. The next startStudyPlayer call has to set up a new
            // session.
            if (studyBean.check_status == 0) {//心跳包验证失败，删除沟通token
                ToastUtils.show(studyBean.message);
                SharedPreUtil.i().put("COURSE_STUDY_UUID", "");
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                Evs.a.postSticky(new IEventBus.EvsCheckOutCourse());
            }
        }
    }

    /**
     * Both request failures only show the message. A failed setup leaves the token empty, so
     * playback does not start.
     */
    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        if (resultError.requestCode == REQUEST_CODE_SETUP_STUDY) {
            ToastUtils.show(resultError.resultMessage);
        } else if (resultError.requestCode == REQUEST_CODE_CHECKOUT_STUDY) {
            ToastUtils.show(resultError.resultMessage);
        }
    }

    ScormBean scormBeanItem;

    /**
     * Needs courseDetailBean and valid indices; onEvsIsCourseList sets the data before it re-posts
     * the click for this reason.
     */
    void playCourse() {
        if (AppUtils.IsCourseStudyCheck()) setcheckOut();
        rlPlay.setVisibility(View.GONE);
        ScormBean scormBean;
        if (indexChild == -1) {
            scormBean = courseDetailBean.scormBean.childList.get(indexGroup);

        } else {
            scormBean = courseDetailBean.scormBean.childList.get(indexGroup).childList.get(indexChild);
        }
        scormBeanItem = scormBean;
        tv_video_title.setText(scormBean.title);
        String playerPath;

        // The "hnzjapp" channel plays the item's href directly. Other channels take the URL for
        // the stored quality but switch to the first download's local file when it exists on disk.
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            playerPath = scormBean.href;
        } else {
            DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseDetailBean.courseBean, scormBean);
            DownloadInfo downloadInfo = downloadInfoBuild.getDownloadInfos().get(0);
            playerPath = downloadInfoBuild.getPlayUrl(SharedPreUtil.i().getPlayLimpid());
            if (new File(downloadInfo.file_path).exists()) {
                playerPath = downloadInfo.file_path;
            }
        }
        // Chapter numbers are 1-based across all leaves, and a group without children counts as
        // one. E.g. groups with 3, 0 and 2 children, playing group 2 child 1: 3 + 1 for earlier
        // groups, then 1 + 1, giving 6.
        int chapterIndex = 0;
        if (indexGroup == 0 && courseDetailBean.scormBean.childList.get(indexGroup).childList.size() <= 0) {
            chapterIndex = 1;
        } else if (indexGroup == 0 && courseDetailBean.scormBean.childList.get(indexGroup).childList.size() > 0) {
            chapterIndex = indexChild + 1;
        } else {
            for (int i = 0; i < indexGroup; i++) {
                int childSize = courseDetailBean.scormBean.childList.get(i).childList.size();
                if (childSize > 0) {
                    chapterIndex += childSize;
                } else {
                    chapterIndex += 1;
                }
            }
            int childSize = courseDetailBean.scormBean.childList.get(indexGroup).childList.size();
            if (childSize > 0) {
                chapterIndex += indexChild;
                chapterIndex += 1;
            } else {
                chapterIndex += 1;
            }
        }
        CourseStudyUtil.sendSyncJson();
        // The saved last_chapter is honoured only on the first play and only when it equals this
        // chapter. A non-numeric value would make parseInt throw.
        if (isOnePlay) {
            if (!StringUtils.isEmpty(courseDetailBean.courseBean.last_chapter) && Integer.parseInt(courseDetailBean.courseBean.last_chapter) == chapterIndex) {
                isShowLastChater = true;
            } else {
                isShowLastChater = false;
            }
        } else {
            isShowLastChater = false;
        }
        courseStudyUtil = new CourseStudyUtil(courseDetailBean.courseBean, scormBean, chapterIndex, isShowLastChater);
        player.setSourcePath(playerPath);
        isOnePlay = false;
        isShowLastChater = false;
    }

    /**
     * True when every download entry either exists locally or is a .zip path; an empty list also
     * gives true.
     */
    boolean isCourseFileCache(ScormBean scormBean) {
        DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseDetailBean.courseBean, scormBean);
        List<DownloadInfo> downloadInfos = downloadInfoBuild.getDownloadInfos();
        boolean isCache = true;
        for (DownloadInfo info : downloadInfos) {
            if (new File(info.file_path).exists() || info.file_path.endsWith(".zip")) {
                continue;
            } else {
                isCache = false;
                break;
            }
        }
        return isCache;
    }

    /**
     * Advances to the next child or the next group and posts a click for it. Offline, an item
     * without cached files is skipped by moving the indices and recursing. After the last item
     * nothing is posted, though the toast has already shown.
     */
    void moveNextPlayer() {
        ToastUtils.show("开始播放下一集");
        int indexgSize = courseDetailBean.scormBean.childList.size();
        if (indexGroup < indexgSize) {
            int indexCSize = courseDetailBean.scormBean.childList.get(indexGroup).childList.size();
            if (indexCSize > 0) {
                int gIndex = indexGroup;
                int cIndex = indexChild;
                // From a group entry (indexChild -1) cIndex becomes 0, so the first child of that
                // group comes next.
                if (cIndex + 1 < indexCSize) {
                    cIndex += 1;
                    ScormBean scormBean;
                    if (cIndex == -1) {
                        scormBean = courseDetailBean.scormBean.childList.get(gIndex);
                    } else {
                        scormBean = courseDetailBean.scormBean.childList.get(gIndex).childList.get(cIndex);
                    }
                    if (NetXutils.isNetworkAvailable() || isCourseFileCache(scormBean)) {
                        Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(gIndex, cIndex, true));
                    } else {
                        indexGroup = gIndex;
                        indexChild = cIndex;
                        moveNextPlayer();
                    }
                } else if (gIndex + 1 < indexgSize) {
                    if (courseDetailBean.scormBean.childList.get(gIndex + 1).childList.size() > 0) {
                        ScormBean scormBean = courseDetailBean.scormBean.childList.get(gIndex + 1).childList.get(0);
                        if (NetXutils.isNetworkAvailable() || isCourseFileCache(scormBean)) {
                            Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(gIndex + 1, 0, true));
                        } else {
                            indexGroup = gIndex + 1;
                            indexChild = 0;
                            moveNextPlayer();
                        }
                    } else {
                        ScormBean scormBean = courseDetailBean.scormBean.childList.get(gIndex + 1);
                        if (NetXutils.isNetworkAvailable() || isCourseFileCache(scormBean)) {
                            Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(gIndex + 1, -1, true));
                        } else {
                            indexGroup = gIndex + 1;
                            indexChild = -1;
                            moveNextPlayer();
                        }
                    }
                }
            } else {
                // A childless current group moves to the next group. Its own children are not
                // entered here; the next completion does that.
                if (indexGroup + 1 < indexgSize) {
                    int gIndex = indexGroup + 1;
                    int cIndex = -1;
                    ScormBean scormBean;
                    if (cIndex == -1) {
                        scormBean = courseDetailBean.scormBean.childList.get(gIndex);
                    } else {
                        scormBean = courseDetailBean.scormBean.childList.get(gIndex).childList.get(cIndex);
                    }
                    if (NetXutils.isNetworkAvailable() || isCourseFileCache(scormBean)) {
                        Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(gIndex, cIndex, true));
                    } else {
                        indexGroup = gIndex;
                        indexChild = cIndex;
                        moveNextPlayer();
                    }
                }
            }
        }
    }

    public void refreshLimpidUi() {
        int playLimpid = SharedPreUtil.i().getPlayLimpid();
        // Other stored values keep the bound label from ButterKnife (tv_limpid_bq) as the current
        // one.
        switch (playLimpid) {
            case 1:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_lc);
                break;
            case 2:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_bq);
                break;
            case 3:
                currentLimpid = getContentView().findViewById(R.id.tv_limpid_gq);
                break;
        }
        currentLimpid.setSelected(true);
        tvLimpid.setText(currentLimpid.getText());
    }

    @Override
    public void onSingleClick(boolean show) {
        if (!isDetached()) {
            if (show) {
                // In landscape the top bar, the quality label and the second timer show. In portrait
                // the top bar and the quality label stay hidden.
                if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setViewDisplay(tvProTimer, false);
                    setViewDisplay(tvProTimer2, true);
                    imgFullwindow.setImageResource(R.drawable.btn_closesrc_blue);
                    setViewDisplay(videoTopLayout, true);
                    setViewDisplay(tvLimpid, true);
                } else {
                    setViewDisplay(tvProTimer, true);
                    imgFullwindow.setImageResource(R.drawable.btn_fullsrc_blue);
                    setViewDisplay(tvProTimer2, false);
                    setViewDisplay(tvLimpid, false);
                    setViewDisplay(videoTopLayout, false);
                }
                setViewDisplay(videoBottomLayout, true);
            } else {
                setViewDisplay(videoTopLayout, false);
                setViewDisplay(videoBottomLayout, false);
            }
        }
    }

    void setViewDisplay(View v, boolean display) {
        if (v != null) v.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * 课程点击切换事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick info) {
        // On the same item, an unloaded player restarts through startPlayer with face_match
        // cleared, and a paused one resumes. On a new item the indices change first, and playback
        // restarts only when the event asks for it.
        Evs.a.removeStickyEvent(this);
        if (indexGroup == info.group && indexChild == info.child) {
            if (!player.isPlayer() && !player.isLoad()) {
                SharedPreUtil.i().put("face_match", false);
                startPlayer();
            } else if (!player.isPlayer()) {
                player.start();
                initCheckScormDefault();
            }
        } else {
            indexGroup = info.group;
            indexChild = info.child;
            if (info.isPlayer) {
                player.pause();
                SharedPreUtil.i().put("face_match", false);
                startPlayer();
            }
        }
    }

    /**
     * Stores the course tree that playCourse, the menu and the next-item logic all read.
     */
    @Subscribe(sticky = true)
    public void onEvsCourseDetailData(IEventBus.EvsCourseData data) {
        courseDetailBean = data;
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs) {
        isCourseCheck = evs;
        // A false check resets the player and shows the overlay that swallows touches until
        // playCourse hides it again.
        if (!isCourseCheck.object) {
            player.reset();
            rlPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the bundled course data first, then re-posts the bundled click as its own sticky
     * event, so onEvsClickItemChange always sees current data.
     */
    @Subscribe(sticky = true)
    public void onEvsIsCourseList(IEventBus.EvsCoursePlayList evsList) {
        Evs.a.removeStickyEvent(evsList);
        onEvsCourseDetailData(evsList.evsCourseData);
        Evs.a.postSticky(evsList.evsCourseDirItemClick);
    }

    public void onRefreshNetStatus() {
        if (isNotNetDownload() && !new File(player.getPlayPath()).exists()) {
            player.pause();
            // The static DialogActivity flag keeps repeated status changes from opening the
            // type-502 dialog more than once.
            if (!DialogActivity.getStatusDownload()) {
                DialogActivity.setStatusDownload(true);
                Intent inten = new Intent(getContext(), DialogActivity.class);
                inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inten.putExtra("type", 502);
                startActivity(inten);
            }
        }
    }

    /**
     * True when the reported network status equals 2 and the "mobile_play" preference is false; a
     * null preference store counts as false.
     */
    boolean isNotNetDownload() {
        SharedPreUtil siu = SharedPreUtil.i();
        boolean isPlayMobile = false;
        if (siu != null) {
            isPlayMobile = siu.get("mobile_play", false);
        }
        return NetXutils.getNetWorkStatus() == 2
                && !isPlayMobile;
    }

    /**
     * Triggered by EvsIsPlayCourse; it re-runs the attendance step only, without the face checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsCheckout(IEventBus.EvsIsPlayCourse info) {
        startStudyPlayer();
    }
}
