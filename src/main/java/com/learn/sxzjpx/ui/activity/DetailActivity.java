/*
 * Course detail screen that hosts a CoursePlayerFragment above a tabbed ViewPager. It builds the
 * course tree, a ScormBean of groups and items, either from a course-play request or from a
 * downloaded SCORM manifest, depending on the app channel and the network. Once built, the tree is
 * posted sticky through Evs.a together with the course, followed by a default directory selection
 * taken from the learner's last studied entry. The right-hand button enrols the user through an
 * elective request and afterwards links to a survey. Directory clicks are screened in
 * onEvsClickItemChange, and callDestroy clears the sticky events this screen posts.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.DetailFragmentPageAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.CourseListBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.ui.fragment.CoursePlayerFragment;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.DensityUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;

public class DetailActivity extends BaseActivity implements CoursePlayerFragment.OnCallBackLinstener {

    @BindView(R.id.root_title)
    View rootTitle;
    @BindView(R.id.tv_course_title)
    TextView tvCourseTitle;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.page_content)
    ViewPager pageContent;
    @BindView(R.id.layout_bottom)
    LinearLayout layoutBottom;

    @BindView(R.id.rl_right)
    RelativeLayout rlRight;
    @BindView(R.id.rl_fragment)
    RelativeLayout rl_fragment;

    /**
     * The player fragment placed in rl_fragment. removePlayFragment sets it to null, so callers
     * check for null first.
     */
    public CoursePlayerFragment mCoursePlayerFragment;
    /**
     * Root of the course tree: its childList holds groups, and each group's childList holds items.
     * It is replaced when a manifest is parsed.
     */
    private ScormBean scormBean = new ScormBean();
    private CourseBean courseBean;
    private static final int CODE_CHECK_COURSE = 1;   //选课
    private static final int CODE_UNCHECK_COURSE = 2; //退课
    private static final int CODE_COURSE_DETAIL = 3;  //课程详情
    private static final int CODE_DOWNLOAD_IMSMANIFEST = 0; //下载清单文件
    private static final int Code_course_play = 4;
    private DatabaseManage dbManage = DatabaseManage.getInstance();
    /**
     * Whether the user has elected this course. It is changed only through setIsCourseCheck so
     * that the sticky EvsIsCourseCheck event stays in step with it.
     */
    private boolean isCourseCheck;
    private boolean isFaceMatch = false;
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky connectivity broadcast delivered at registration is ignored, so only
            // later changes are forwarded as EvsNetChange events.
            if (isInitialStickyBroadcast()) return;
            IEventBus.EvsNetChange evs = new IEventBus.EvsNetChange();
            evs.type = NetXutils.getNetWorkStatus();
            Evs.a.post(evs);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void initViewData() {
        // Registers the @Subscribe methods below. This and the net receiver registered next are
        // paired with teardown in callDestroy.
        Evs.reg(this);
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // These stored values are reset each time the screen's views are set up.
        SharedPreUtil.i().put("COURSE_STUDY_UUID", "");
        SharedPreUtil.i().put("face_match", false);
        tv_navigation.setText("课程信息");
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getResources().getString(R.string.tv_elective_course));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        mCoursePlayerFragment = new CoursePlayerFragment(this, CoursePlayerFragment.TYPE_DETAIL);
        fragmentTransaction.replace(R.id.rl_fragment, mCoursePlayerFragment);
        // The intent must carry a CourseBean under "course", because the next line reads its
        // course_id.
        courseBean = (CourseBean) getIntent().getSerializableExtra("course");
        CourseBean dbCourse = dbManage.getCourse(courseBean.course_id);
        fragmentTransaction.commit();
        // A course that is already in the local database counts as elected.
        setIsCourseCheck(dbCourse != null);
        initData();
    }

    /**
     * 竖屏横屏切换
     */
    @Override
    public void setScreenOrientation() {
        // Acts as a toggle. From landscape (requested or actual) it returns to portrait and shows
        // the title and bottom bar; otherwise it hides them and goes landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE // 横屏
                || DensityUtil.isLandscape()
                ) {
            layoutBottom.setVisibility(View.VISIBLE);
            rootTitle.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖屏
        } else { // 竖屏
            layoutBottom.setVisibility(View.GONE);
            rootTitle.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //横屏
        }
    }

    /**
     * 从网络请求数据.
     */
    void initData() {
        // Only the channel named here, and only with a network, fetches fresh detail, which
        // returns in onNetSuccess as code_course_play. Otherwise the bean from the intent is used
        // directly.
        if (AppUtils.getChannelName().equals("hnzjapp") && NetXutils.isNetworkAvailable()) {
            getCourseDetail();
        } else {
            initCourseDetailData();
        }
    }

    void getCourseDetail() {
        RequestParams coursePlay = RequestParamsFactory.getCoursePlay("" + courseBean.course_id);
        NetXutils.instance().post(HttpUrl.code_course_play, coursePlay, this);
    }

    void initCourseDetailData() {
        refreshCourseHead();
        // The same channel builds the tree from the bean's chapters. Other channels download the
        // SCORM manifest and continue in onNetSuccess under CODE_DOWNLOAD_IMSMANIFEST.
        if (AppUtils.getChannelName().equals("hnzjapp")) {
            showDetail();
        } else {
            requestImsmanifest();
        }
    }

    void showDetail() {
        rlHintView.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        // Each chapter becomes a group with an empty childList, so a tree built here has groups
        // but no items.
        List<CourseBean.ChaptersBean> chapters = courseBean.chapters;
        ScormBean scormChapterBean;
        scormBean.title = courseBean.course_name;
        scormBean.childList = new ArrayList<>();
        scormBean.identifier = courseBean.course_no;
        scormBean.identifierref = courseBean.course_no;
        scormBean.href = "";

        for (CourseBean.ChaptersBean bean : chapters) {
            scormChapterBean = new ScormBean();
            scormChapterBean.childList = new ArrayList<>();
            scormChapterBean.href = bean.url;
            scormChapterBean.identifier = bean.id + "";
            scormChapterBean.identifierref = bean.id + "";
            scormChapterBean.title = bean.name;
            scormBean.childList.add(scormChapterBean);
        }
        rl_fragment.setVisibility(View.VISIBLE);
        // Posted sticky so that fragments created by the adapter below still receive the course
        // data when they subscribe later.
        Evs.a.postSticky(new IEventBus.EvsCourseData(courseBean, scormBean));
        // initCheckScormDefault reads the first group, so the tree needs at least one chapter at
        // this point.
        initCheckScormDefault();    //设置选中Item

        DetailFragmentPageAdapter adapter = new DetailFragmentPageAdapter(getSupportFragmentManager(),
                courseBean,
                scormBean);

        // Keeps every page alive rather than only the neighbours of the current one.
        pageContent.setOffscreenPageLimit(adapter.getCount());
        pageContent.setAdapter(adapter);
        tabLayout.setupWithViewPager(pageContent);
        // The screen opens on the second tab.
        pageContent.setCurrentItem(1);
    }

    void refreshCourseHead() {
        tvCourseTitle.setText(courseBean.course_name);
        // After election the button offers the survey, shown only when AppUtils.IsShowSurvey
        // allows it. Before election it offers enrolment.
        if (isCourseCheck) {
            tv_right.setVisibility(AppUtils.IsShowSurvey() ? View.VISIBLE : View.GONE);
            tv_right.setText(getResources().getString(R.string.tv_course_survey));
        } else {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(getResources().getString(R.string.tv_elective_course));
        }
    }

    void requestImsmanifest() {
        RequestParams requestParams = RequestParamsFactory.downloadImsmanifest(courseBean);  //清单 SCORM
        // requestSave writes the manifest to the save path held in the params. The success branch
        // rebuilds the same params to find that file.
        NetXutils.instance().requestSave(HttpUrl.CODE_DOWNLOAD_IMSMANIFEST, requestParams, this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        // Any parse, null or index error in these branches is printed and swallowed, leaving the
        // screen as it was.
        try {
            switch (result.requestCode) {
                case HttpUrl.code_course_play:
                    CourseListBean courseListBean = GsonUtils.gson().fromJson(result.resultString, CourseListBean.class);
                    // The first course in the list replaces the bean from the intent; an empty
                    // list throws into the catch below.
                    courseBean = courseListBean.courses.get(0);
                    initCourseDetailData();
                    break;
                case HttpUrl.CODE_COURSE_ELECTIVE:  //选课
                    GsonUtils.G g = GsonUtils.build(result.resultString);
                    // Status 1 is handled as success: the course is marked, saved locally, the
                    // button is switched and the selection is refreshed. Status 2 sets jump_up and
                    // closes the screen, and any other status does nothing.
                    if (g.get("status").getInt() == 1) {
                        String message = g.get("message").getString();
                        courseBean.is_elective = 1;
                        tv_right.setVisibility(AppUtils.IsShowSurvey() ? View.VISIBLE : View.GONE);
                        tv_right.setText(getResources().getString(R.string.tv_course_survey));
                        // Saving the course lets the next visit find it in the database and start
                        // as elected.
                        dbManage.saveCourse(courseBean);
                        setIsCourseCheck(true);
                        ToastUtils.show(message);
                        // Re-posted because the default selection now looks up the last studied
                        // entry, which the not-elected case skipped.
                        initCheckScormDefault();
                        refreshCourseHead();
                    } else if (g.get("status").getInt() == 2) {
                        SharedPreUtil.i().put("jump_up", true);
                        ToastUtils.show(g.get("message").getString());
                        finish();
                    }
                    break;
                case HttpUrl.CODE_DOWNLOAD_IMSMANIFEST:  //下载清单
                    rlHintView.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    ParseUtil parseUtil = new ParseUtil();
                    // Built from the same course so that getSaveFilePath matches where requestSave
                    // wrote the manifest.
                    RequestParams imsDownloadInfo = RequestParamsFactory.downloadImsmanifest(courseBean);
                    scormBean = parseUtil.parseCourseManifestList(imsDownloadInfo.getSaveFilePath());
                    rl_fragment.setVisibility(View.VISIBLE);
                    Evs.a.postSticky(new IEventBus.EvsCourseData(courseBean, scormBean));
                    initCheckScormDefault();    //设置选中Item

                    DetailFragmentPageAdapter adapter = new DetailFragmentPageAdapter(getSupportFragmentManager(), courseBean, scormBean);
                    pageContent.setOffscreenPageLimit(adapter.getCount());
                    pageContent.setAdapter(adapter);
                    tabLayout.setupWithViewPager(pageContent);
                    pageContent.setCurrentItem(1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // With no network, the no-network overlay is shown whatever request failed.
        if (resultError.errorCode == NetXutils.ERROR_NO_NETWORK) {
            showNoNetwork();
            return;
        }
        switch (resultError.requestCode) {
            case HttpUrl.CODE_DOWNLOAD_IMSMANIFEST:
                showNoData();
                break;
            case HttpUrl.CODE_COURSE_ELECTIVE:  //选课
                ToastUtils.show(resultError.resultMessage);
                break;
        }

    }

    /**
     * 设置选中Item
     */
    private void initCheckScormDefault() {
        // Defaults to group 0 alone (child -1), or to its first item (0, 0) when it has items.
        // Example: a tree from showDetail has empty groups, so the default stays (0, -1).
        int positionGroup = 0, positionChild = -1;
        if (scormBean.childList.get(0).childList.size() > 0) {
            positionGroup = 0;
            positionChild = 0;
        }
        // For an elected course the default moves to the last studied entry. A group identifier
        // match gives (i, -1) and an item match gives (i, j); the labelled break stops at the
        // first match in order.
        if (isCourseCheck) {
            if (AppUtils.getChannelName().equals("hnzjapp")) {
                // last_chapter may be null (never studied); the identifiers are never null.
                String lastChapter = courseBean.last_chapter;
                out:
                for (int i = 0; i < scormBean.childList.size(); i++) {
                    ScormBean groupBean = scormBean.childList.get(i);
                    if (groupBean.identifier.equals(lastChapter)) {
                        positionGroup = i;
                        positionChild = -1;
                        break out;
                    } else {
                        for (int j = 0; j < groupBean.childList.size(); j++) {
                            ScormBean childBean = groupBean.childList.get(j);
                            if (childBean.identifier.equals(lastChapter)) {
                                positionGroup = i;
                                positionChild = j;
                                break out;
                            }
                        }
                    }
                }
            } else {
                // Other channels read the last studied SCO from the local database; a null result
                // keeps the defaults.
                ScormStudy studyScorm = dbManage.getLastStudyScorm(courseBean.course_id);
                if (studyScorm != null) {
                    out:
                    for (int i = 0; i < scormBean.childList.size(); i++) {
                        ScormBean groupBean = scormBean.childList.get(i);
                        if (studyScorm.sco_id.equals(groupBean.identifier)) {
                            positionGroup = i;
                            positionChild = -1;
                            break out;
                        } else {
                            for (int j = 0; j < groupBean.childList.size(); j++) {
                                ScormBean childBean = groupBean.childList.get(j);
                                if (studyScorm.sco_id.equals(childBean.identifier)) {
                                    positionGroup = i;
                                    positionChild = j;
                                    break out;
                                }
                            }
                        }
                    }
                }
            }
        }
        // isPlayer false marks a default selection, which onEvsClickItemChange lets through
        // without its playback checks.
        Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(positionGroup, positionChild, false));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCoursePlayerFragment != null) {
            // Runs after every configuration change, including the rotations that
            // setScreenOrientation requests.
            mCoursePlayerFragment.onSingleClick(true);
        }
    }

    public void setIsCourseCheck(boolean isCourseCheck) {
        this.isCourseCheck = isCourseCheck;
        // The old sticky value is removed before posting, so late subscribers see only the latest
        // election state.
        Evs.a.removeStickyEvent(IEventBus.EvsIsCourseCheck.class);
        Evs.a.postSticky(new IEventBus.EvsIsCourseCheck(this.isCourseCheck));
    }

    /**
     * 删除播放器
     */
    public void removePlayFragment() {
        if (mCoursePlayerFragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // commitAllowingStateLoss lets this run during teardown even after the activity's
            // state has been saved.
            fragmentTransaction.detach(mCoursePlayerFragment);
            fragmentTransaction.remove(mCoursePlayerFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mCoursePlayerFragment = null;
        }
    }

    @Override
    public void callStop() {
        super.callStop();
        // Pushes study sync data each time the screen stops, on top of the push BaseActivity makes
        // at creation.
        CourseStudyUtil.sendSyncJson();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (DensityUtil.isLandscape()) {
            setScreenOrientation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void callDestroy() {
        // The course data and selection sticky events are cleared here so that a later detail
        // screen does not receive this course's values.
        unregisterReceiver(netReceiver);
        removePlayFragment();
        Evs.a.removeStickyEvent(IEventBus.EvsCourseData.class);
        Evs.a.removeStickyEvent(IEventBus.EvsCourseDirItemClick.class);
        super.callDestroy();
    }

    @OnClick({R.id.iv_left, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                // The button's current text chooses the action. The elective label opens a confirm
                // dialog that cannot be cancelled; the survey label opens the survey page.
                if (tv_right.getText().toString().equals(getResources().getString(R.string.tv_elective_course))) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(courseBean.elective_message);
                    builder.setCancelColor(getResources().getColor(R.color.color_tagging));
                    builder.setConfirmColor(getResources().getColor(R.color.sxzjpx_blue));
                    builder.setPositiveButton("选课", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkCourse();
                        }
                    });
                    builder.setNegativeButton("离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    CustomDialog iosCustomCheckDialog = builder.create();
                    iosCustomCheckDialog.setCancelable(false);
                    iosCustomCheckDialog.show();

                } else if (tv_right.getText().toString().equals(getResources().getString(R.string.tv_course_survey))) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // The login user id and course id are passed as query parameters.
                    intent.putExtra("url", "https://www.edu-portal.example/device/course_survey.do?user_id=" + MyApplication.getLoginUserId() + "&courseid=" + courseBean.course_id);
                    intent.putExtra("title", "评价");
                    startActivity(intent);
                }
                break;
        }
    }

    public void checkCourse() {
        RequestParams requestParams = RequestParamsFactory.getElectiveCourse("" + courseBean.course_id);
        NetXutils.instance().post(HttpUrl.CODE_COURSE_ELECTIVE, requestParams, this);
    }

    /**
     * Priority 2 on the posting thread lets this run before lower-priority subscribers, so
     * cancelEventDelivery can stop a click from reaching them.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick itemClick) {
        try {
            // When the course is not elected, play clicks are blocked with a prompt and removed;
            // default selections pass through untouched.
            if (!isCourseCheck) {
                if (itemClick.isPlayer) {
                    ToastUtils.show("请先参加课程！");
                    Evs.a.cancelEventDelivery(itemClick);
                    Evs.a.removeStickyEvent(itemClick);
                }
                return;
            }

            if (!itemClick.isPlayer) {
                return;
            }
            ScormBean scormData;
            // child -1 addresses the group itself; any other value addresses the item inside it.
            if (itemClick.child == -1) {
                scormData = scormBean.childList.get(itemClick.group);
            } else {
                scormData = scormBean.childList.get(itemClick.group).childList.get(itemClick.child);
            }
            //判断是否有网络连接  无网且无缓存即提示并返回
            if ((!NetXutils.isNetworkAvailable()) && (!isCourseFileCache(scormData))) {
                ToastUtils.show("网络连接不可用！");
                Evs.a.cancelEventDelivery(itemClick);
                Evs.a.removeStickyEvent(itemClick);
                return;
            }


        } catch (Throwable e) {
            e.printStackTrace();
            Evs.a.cancelEventDelivery(itemClick);
            Evs.a.removeStickyEvent(itemClick);
        }
    }

    boolean isCourseFileCache(ScormBean itemBean) {
        // Stays true unless a non-zip file is missing, because zip paths never count as missing.
        // Example: a present a.mp4 and an absent b.zip give true, while an absent c.html gives
        // false; an empty list gives true.
        boolean isCache = true;
        DownloadInfoBuild infoBuild = new DownloadInfoBuild(courseBean, itemBean);
        List<DownloadInfo> downloadInfos = infoBuild.getDownloadInfos();

        for (DownloadInfo info : downloadInfos) {
            if (!new File(info.file_path).exists() && !info.file_path.endsWith(".zip")) {
                isCache = false;
                break;
            }
        }
        return isCache;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsNetChange(IEventBus.EvsNetChange e) {
        // The refresh is forwarded only when the player exists and its view has been created.
        if (mCoursePlayerFragment != null && mCoursePlayerFragment.getView() != null) mCoursePlayerFragment.onRefreshNetStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsCheckout(IEventBus.EvsCheckOutCourse evs) {
        // A checkout event closes this screen.
        Evs.a.removeStickyEvent(this);
        finish();
    }

}
