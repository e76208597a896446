/*
 * Hosts the course tab: its title, and entries that open the unfinished-course, finished-course,
 * study-record or download-management screens. One click handler maps the tapped view to a target
 * activity, adding a title and a courseStatus extra for the two schedule screens. The download
 * entry is hidden for the "hnzjapp" channel.
 */
package com.learn.sxzjpx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.ui.activity.RecordActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;
import com.learn.sxzjpx.utils.AppUtils;

public class MyCourseFragment extends BaseFragment {

    @BindView(R.id.tv_study_downlaod)
    TextView tv_study_downlaod;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sxzjpx_my_course;
    }

    /**
     * Attaches an empty argument bundle; the shown code reads no arguments from it.
     */
    public static MyCourseFragment newInstance() {
        MyCourseFragment fragment = new MyCourseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViewData() {
        tv_navigation.setText(getResources().getString(R.string.tab_course));
        // On other channels the download entry keeps the visibility set in its layout.
        if (AppUtils.getChannelName().equals("hnzjapp"))
            tv_study_downlaod.setVisibility(View.GONE);
    }

    @OnClick({R.id.rl_unfinish, R.id.tv_study_record, R.id.tv_study_finish, R.id.tv_study_downlaod})
    public void OnClick(View view) {
        // Both schedule cases open the same activity and differ only in title and courseStatus, 0
        // for unfinished and 1 for finished.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_unfinish:
                intent.setClass(getActivity(), ScheduleActivity.class);
                intent.putExtra("title", getResources().getString(R.string.study_course_unfinish));
                intent.putExtra("courseStatus", 0);
                break;
            case R.id.tv_study_record:
                intent.setClass(getActivity(), RecordActivity.class);
                break;
            case R.id.tv_study_finish:
                intent.setClass(getActivity(), ScheduleActivity.class);
                intent.putExtra("title", getResources().getString(R.string.study_course_finish));
                intent.putExtra("courseStatus", 1);
                break;
            case R.id.tv_study_downlaod:
                intent.setClass(getActivity(), DownloadManageActivity.class);
                break;

        }
        // Each bound id sets a target class above, so a click on any of them launches one
        // activity.
        startActivity(intent);
    }
}
