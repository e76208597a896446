/*
 * Screen for changing the user's password. A tap on the done button in the title bar reads the
 * three fields and checks them locally, and only then posts the current and new password to the
 * server. The reply comes back through the base class's network callbacks. There, onNetSuccess
 * picks the response by request code, parses it, shows the server message and closes the screen on
 * success. The back icon simply finishes the activity.
 */
package com.learn.sxzjpx.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.PasswordBean;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;

/**
 * <p>修改密码界面
 */
public class PasswordActivity extends BaseActivity {

    @BindView(R.id.et_confirm_password)
    EditText EtConfirmPassword;   //确认新密码
    @BindView(R.id.et_new_password)
    EditText EtNewPassword;   //新密码
    @BindView(R.id.et_current_password)
    EditText EtCurrentPassword;   //当前密码
    /**
     * Snapshots of the three fields, read again on each done tap so the checks see the current
     * input.
     */
    private String StrConfirmPassword;
    private String StrNewPasswrod;
    private String StrCurrentPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_password;
    }

    @Override
    public void initViewData() {
        // The title bar views come from BaseActivity; this screen shows the back icon and a
        // right-hand text button labelled with the done string.
        iv_left.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_navigation.setText(getResources().getString(R.string.str_activity_password));
        tv_right.setText(R.string.app_done);
        iv_left.setImageResource(R.mipmap.nav_back);
    }

    @OnClick({R.id.iv_left, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                StrNewPasswrod = EtNewPassword.getText().toString();
                StrConfirmPassword = EtConfirmPassword.getText().toString();
                StrCurrentPassword = EtCurrentPassword.getText().toString();
                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one hint; e.g. current filled, new empty and confirm empty shows only the
                // new-password hint.
                if (StringUtils.isEmpty(StrCurrentPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_current_password_hint));
                } else if (StringUtils.isEmpty(StrNewPasswrod)) {
                    ToastUtils.show(getResources().getString(R.string.str_new_password_hint));
                } else if (StringUtils.isEmpty(StrConfirmPassword)) {
                    ToastUtils.show(getResources().getString(R.string.str_confirm_password_hint));
                } else if (!StrConfirmPassword.equals(StrNewPasswrod)) {
                    ToastUtils.show(getResources().getString(R.string.str_confirm_password_error));
                } else {
                    // The confirmation value is not sent; the request is tagged with CODE_PASSWORD
                    // so its reply can be routed in onNetSuccess, and this activity receives the
                    // callbacks.
                    NetXutils.instance().post(HttpUrl.CODE_PASSWORD, RequestParamsFactory.getChangePassword (StrCurrentPassword, StrNewPasswrod), this);
                }
                break;
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        String json = result.resultString;
        switch (result.requestCode) {
            case HttpUrl.CODE_PASSWORD:
                PasswordBean passwordBean = GsonUtils.gson().fromJson(json, PasswordBean.class);
                // Status 1 means the change was accepted; both branches show the server's message,
                // but only success closes the screen, so the user can correct the fields and retry
                // otherwise.
                if (passwordBean.status == 1) {
                    ToastUtils.show(passwordBean.message);
                    finish();
                } else {
                    ToastUtils.show(passwordBean.message);
                }
                break;
        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        // Any request error is shown as its message, and the form keeps its input.
        ToastUtils.show(resultError.resultMessage);
    }

}
