/*
 * Settings screen that handles taps on its rows and on the back icon. About, password and face
 * liveness open other screens, and logout goes through the base class's appRequest. Clearing the
 * cache deletes app folders off the main thread. The face liveness row is visible only when
 * AppUtils.IsAddFace() is true during setup.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p>设置界面
 */
public class SetActivity extends BaseActivity {
    @BindView(R.id.tv_faceliveness)
    TextView tvFaceLiveness;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_set;
    }

    @Override
    public void initViewData() {
        tv_navigation.setText(R.string.str_activity_set);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tvFaceLiveness.setVisibility(AppUtils.IsAddFace() ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_about, R.id.tv_faceliveness, R.id.tv_cache, R.id.tv_password, R.id.iv_left, R.id.tv_logout})
    public void onClick(View view) {
        // One Intent per tap; it only gets a target in the branches that start an activity.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_faceliveness:
                // threeLivenessType() from the base class runs before the liveness screen opens;
                // that screen receives type 0.
                threeLivenessType();
                intent.setClass(this, FaceLivenessExpActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_cache:
                clearCache();
                break;
            case R.id.tv_password:
                intent.setClass(this, PasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                appRequest.loginOut(0); // 退出登录
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    public void clearCache() {

        // Four targets: the app_webview, cache and files folders under the app directory, plus the
        // JSON folder from MyApplication.
        File cacheDir = ManageFile.getAppDir();
        final ArrayList<File> dirs = new ArrayList<>();
        dirs.add(new File(cacheDir,"app_webview"));
        dirs.add(new File(cacheDir,"cache"));
        dirs.add(new File(cacheDir,"files"));
        dirs.add(MyApplication.getJsonDir());

        // The waiting dialog is shown before deletion starts and is dismissed in the success
        // callback.
        showWaitingDialog();

        // The list is emitted once. Deletion runs on the io scheduler, and its null result only
        // marks that the work finished. The result is observed on the main thread, where the
        // dialog is closed and a centered success toast is shown.
        Observable.just(dirs).map(new Func1<ArrayList<File>, Object>() {
            @Override
            public Object call(ArrayList<File> files) {
                for (File f:files) {
                    ManageFile.deleteFile(f);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismWaitingDialog();
                ToastUtils. showCenter("清除缓存成功", Toast.LENGTH_SHORT);
            }
        });
    }
}
