/*
 * Lists the user's courses for one year and one completion state, chosen by the courseStatus extra
 * that arrives with the title. Each onStart requests the full course list. The reply is parsed,
 * written to the database through DatabaseManage and kept in list. It is then filtered into
 * showList, which HomeAdapter displays. Year tabs are built from the first successful reply, and
 * after that they re-filter the cached list without a new request. EventBus events registered in
 * initViewData redraw the adapter, copy chapter progress into shown courses, or trigger a fresh
 * request.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.HomeAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.CourseListBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;

/**
 * <p>待学课程 & 已学课程
 */
public class ScheduleActivity extends BaseActivity {
    @BindView(R.id.tl_top_indicator)
    TabLayout tlTopIndicator;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl_tl_top)
    RelativeLayout rl_tl_top;
    private HomeAdapter homeAdapter;
    /**
     * list holds every course from the last reply. showList is the filtered subset and the same
     * object the adapter was built with, so it is cleared and refilled rather than replaced.
     */
    private List<CourseBean> list = new ArrayList<>();
    private List<CourseBean> showList = new ArrayList<>();
    private String[] years;
    private int position = 0;
    /**
     * 0 shows courses whose status is 0, 1 shows those whose status is 1; any other value matches
     * nothing and leaves the list empty.
     */
    private int courseStatus = 0;
    private EvsCourseRequest mEvsCourseRequest;
    private CourseListBean courseListBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_schedule;
    }

    @Override
    public void initViewData() {
        // Registering here delivers any sticky events already posted before the first request.
        Evs.reg(this);
        String title = getIntent().getStringExtra("title");
        courseStatus = getIntent().getIntExtra("courseStatus", 0);
        tv_navigation.setText(title);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        initRecyclerView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including the return from DetailActivity, so progress changed
        // there is fetched again.
        initdata();
    }

    @OnClick({R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    void initTabLayout() {
        // Clears tabs before adding one per year; the caller only builds tabs while there are
        // none.
        tlTopIndicator.removeAllTabs();
        for (int i = 0; i < years.length; i++)
            tlTopIndicator.addTab(tlTopIndicator.newTab().setText(years[i] + "年"));
        tlTopIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-filters the cached list for the new year without a network request.
                position = tab.getPosition();
                showCourseList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void initRecyclerView() {
        final DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(divider);
        // The adapter is bound to showList; a tap reads the item at that row from the adapter and
        // passes it to DetailActivity as the course extra.
        homeAdapter = new HomeAdapter(this, showList, 3);
        homeAdapter.openLoadAnimation();
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CourseBean courseBean = (CourseBean) adapter.getItem(position);
                Intent intent = new Intent(ScheduleActivity.this, DetailActivity.class);
                intent.putExtra("course", courseBean);
                ScheduleActivity.this.startActivity(intent);
            }
        });
    }


    void initdata() {
        NetXutils.instance().post(HttpUrl.CODE_USER_COURSE, RequestParamsFactory.getUserCourse(), this);
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        rlHintView.setVisibility(View.GONE);
        String json = result.resultString;

        switch (result.requestCode) {
            case HttpUrl.CODE_USER_COURSE:
                getParseData(json);
                break;
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Every request error, whatever its code, shows the no-network view.
        showNoNetwork();
    }

    void getParseData(String json) {

        courseListBean = GsonUtils.gson().fromJson(json, CourseListBean.class);
        if (courseListBean.status == 1) {
            if (tlTopIndicator.getTabCount() == 0) { //初始化设置一次，随后由tabLayout操作
                // With no years there is nothing to filter by, so the server message and the empty
                // state are shown and the courses are neither stored nor listed.
                if (courseListBean.years == null || courseListBean.years.size() <= 0) {
                    ToastUtils.show(courseListBean.message);
                    showNoData();
                    return;
                }
                years = new String[courseListBean.years.size()];
                courseListBean.years.toArray(years);
                initTabLayout();
            }

            // Replaces the cached list on each reply; later tab changes filter this list.
            list = courseListBean.courses;

            DatabaseManage dbManage = DatabaseManage.getInstance();
            // Every received course is written to the database, not only the ones that pass the
            // filter.
            dbManage.uploadCourseAll(list);

            showCourseList();

        } else {
            ToastUtils.show(courseListBean.message);
            showNoData();
        }

    }

    void showCourseList() {
        showList.clear();
        for (CourseBean bean : list) {
            // A course is kept when its create_time equals the selected year string exactly and
            // its status equals courseStatus; e.g. with years [a, b], position 1 and courseStatus
            // 0, only courses with create_time b and status 0 are shown.
            if (courseStatus == 0 && bean.create_time.equals(years[position]) && bean.status == 0) {
                showList.add(bean);
            }
            if (courseStatus == 1 && bean.create_time.equals(years[position]) && bean.status == 1)
                showList.add(bean);
        }
        homeAdapter.setNewData(showList);
        // An empty result shows the empty view; otherwise the view is dismissed.
        if (showList.size() > 0) dismissNoData();
        else showNoData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvsCourseListUpdate(IEventBus.EvsCourseListUpdate evs) {
        if (homeAdapter != null) {
            // Only redraws the current rows; no data is reloaded.
            homeAdapter.notifyDataSetChanged();
        }
    }

    //--------------------------------EventBus---------------------------

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsCourseRequest(EvsCourseRequest evs) {
        // Keeps the request and removes the sticky event so it is not delivered again on a later
        // registration.
        mEvsCourseRequest = evs;
        Evs.a.removeStickyEvent(evs);
    }

    @Subscribe(sticky = true)
    public void onEvsCourseChapters(IEventBus.EvsChapterNum info) {
        // The subscriber runs on the posting thread, so the list and adapter are updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < showList.size(); i++) {
                    // Matches shown courses by course_id, then copies duration and progress into
                    // each chapter from the event chapter with the same id; chapters absent from
                    // the event keep their values.
                    if (showList.get(i).course_id == info.course_id) {
                        showList.get(i).chapter_total = info.chapter_total;
                        showList.get(i).chapter_completed = info.chapter_completed;
                        for (int j = 0; j < showList.get(i).chapters.size(); j++) {
                            for (CourseBean.ChaptersBean bean : info.chapters) {
                                if (showList.get(i).chapters.get(j).id == bean.id) {
                                    showList.get(i).chapters.get(j).duration = bean.duration;
                                    showList.get(i).chapters.get(j).progress = bean.progress;
                                }
                            }
                        }
                        homeAdapter.setNewData(showList);
                    }
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvsCourse(IEventBus.EvsCourse info) {
        // Any EvsCourse event, sticky ones included, re-requests the whole course list.
        initdata();
    }


    /**
     * Event holding request parameters and two flags; this class only stores the instance it
     * receives.
     */
    public static class EvsCourseRequest {
        public RequestParams params;
        public boolean isSaveDatabase;
        public int type;

        public EvsCourseRequest(RequestParams params) {
            this.params = params;
        }
    }
}
