/*
 * Home screen that places the course list fragment in fl_content, makes sure the download service
 * is started, and opens the settings screen from tv_set.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;

import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.fragment.MyCourseFragment;

/**
 * Home: my courses, the way to the settings, and the download service.
 */
public class HomepageActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_homepage;
    }

    @Override
    public void initViewData() {
        // After recreation the fragment manager restores the fragment, so adding only when the
        // container is empty avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, MyCourseFragment.newInstance()).commit();
        }
        // Started only while no binder exists, so coming back to this screen does not start it
        // again.
        if (MyApplication.getDownloadServiceBinder() == null) {
            ((MyApplication) getApplication()).initDownloadService();
        }
    }

    @OnClick(R.id.tv_set)
    public void onSet() {
        startActivity(new Intent(this, SetActivity.class));
    }
}
