/*
 * Runs a screen's version check and user status check and handles their replies. Both post with
 * this object as the callback. A status reply other than 1, or a refused error, shows the message
 * and logs the stored user out; a version reply with update 1 shows an update dialog. recycler()
 * drops the activity, after which replies are ignored, so the owning screen should call it when it
 * goes away.
 */
package com.learn.sxzjpx.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.JsonBaseBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.view.CustomDialog;

/**
 * A screen's background requests: version check and user status; logout. Replies after
 * recycler() are ignored.
 */
public class AppRequest implements NetXutils.NetCallBack {
    private Activity activity;

    /**
     * Filled by Gson from the version reply; update 1 means a newer build is offered.
     */
    static class Version extends JsonBaseBean {
        int update;
        String version;
    }

    public AppRequest(Activity activity) {
        this.activity = activity;
    }

    public void requestVersion() {
        NetXutils.instance().postX(HttpUrl.CODE_VERSION, RequestParamsFactory.getVersion(), this);
    }

    public void requestStatus() {
        NetXutils.instance().postX(HttpUrl.CODE_USER_STATUS, RequestParamsFactory.getUserStatus(), this);
    }

    public void loginOut(int type) {
        ((MyApplication) activity.getApplication()).unDownloadService();// saves the paused downloads under this user
        // An empty user_info is what WelcomeActivity reads as logged out.
        SharedPreUtil.i().put("user_info", "");
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so login is the only screen left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void recycler() {
        activity = null;
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        // A finishing screen gets no dialog; the null check covers replies after recycler().
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (result.requestCode == HttpUrl.CODE_USER_STATUS) {
            JsonBaseBean bean = GsonUtils.gson().fromJson(result.resultString, JsonBaseBean.class);
            if (bean.status != 1) {
                refused(bean.message);
            }
        } else if (result.requestCode == HttpUrl.CODE_VERSION) {
            Version v = GsonUtils.gson().fromJson(result.resultString, Version.class);
            if (v.update == 1) {
                showUpdate(v);
            }
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        // Only a refused status request acts here; every other error is ignored. Unlike
        // onNetSuccess, a finishing activity is not skipped.
        if (activity != null && resultError.requestCode == HttpUrl.CODE_USER_STATUS && resultError.errorCode == NetXutils.ERROR_REFUSED) {
            refused(resultError.resultMessage);
        }
    }

    /**
     * The server turned the user down: tell why and log a stored user out.
     */
    void refused(String message) {
        ToastUtils.show(message);
        // Logs out only while a user is stored, so a second refusal after logout just shows the
        // message.
        if (!StringUtils.isEmpty(SharedPreUtil.i().get("user_info", ""))) {
            loginOut(0);
        }
    }

    void showUpdate(Version v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("发现新版本 " + v.version);
        builder.setMessage(v.message);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Checked again because recycler() may run while the dialog is open.
                if (activity != null) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUrl.URL_APK)));
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
