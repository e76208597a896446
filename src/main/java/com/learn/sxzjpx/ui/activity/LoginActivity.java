/*
 * Signs the user in either with account and password or with a WeChat authorization code, sending
 * both through NetXutils and handling the replies in onNetSuccess and onNetError by request code.
 * The WeChat path starts in regToWx, and the SDK result arrives as a WeiXin bus event that
 * triggers requestCodeLogin. When the server answers a code login with no user, the screen
 * switches to a bind mode that keeps the returned openid and sends it with the next password
 * login. The back arrow and back key leave that mode and clear openid. A successful login stores
 * the user and opens HomepageActivity.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.WeiXin;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.tv_zhuce)
    TextView tv_zhuce;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @Nullable
    @BindView(R.id.rl_wx)
    RelativeLayout rlWx;
    @Nullable
    @BindView(R.id.rl_qq)
    RelativeLayout rlQq;
    @Nullable
    @BindView(R.id.rl_hint)
    RelativeLayout rlHint;
    @BindView(R.id.iv_login)
    TextView iv_login;

    @BindView(R.id.et_name)
    EditText edUsername;
    @BindView(R.id.et_password)
    EditText edPassword;

    @BindView(R.id.iv_logo)
    ImageView imgLogo;
    private SharedPreUtil sharedPreUtil;
    private String username;
    private String password;
    /**
     * Empty except in bind mode, where it holds the openid from a code login that had no linked
     * user.
     */
    private String openid="";

    @Nullable
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @Nullable
    @BindView(R.id.tv_navigation)
    TextView tvNavigation;
    @Nullable
    @BindView(R.id.root_title)
    RelativeLayout rootTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sxzjpx_login;
    }

    @Override
    public void initViewData() {
        // Registration is needed for WeChat results to reach onEventMainThread.
        EventBus.getDefault().register(this);
        tvVersion.setText(AppUtils.getAppVersionName(LoginActivity.this));
        sharedPreUtil = SharedPreUtil.i();
        // Prefills the account saved by the last successful login.
        edUsername.setText(sharedPreUtil.get("user_username", ""));
        rootTitle.setVisibility(View.GONE);
        // The WeChat, QQ and hint views are optional bindings and are shown only when
        // AppUtils.IsWXandQQLogin allows third-party login.
        if (AppUtils.IsWXandQQLogin()){
            rlWx.setVisibility(View.VISIBLE);
            rlQq.setVisibility(View.VISIBLE);
            rlHint.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_left,R.id.rl_wx, R.id.iv_login, R.id.tv_zhuce})
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Leaves bind mode and restores the normal layout and button text, the same steps as
            // onBackPressed.
            case R.id.iv_left:
                rootTitle.setVisibility(View.GONE);
                rlWx.setVisibility(View.VISIBLE);
                rlQq.setVisibility(View.VISIBLE);
                rlHint.setVisibility(View.VISIBLE);
                tv_zhuce.setVisibility(View.VISIBLE);
                iv_login.setText("登      录");
                openid="";
                break;
            case R.id.rl_wx:
                regToWx();
                break;
            case R.id.iv_login:
                requestLogin();
                break;
            case R.id.tv_zhuce:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://www.training-portal.example/device/register.do");
                intent.putExtra("title", "注册账号");
                startActivity(intent);

                break;
        }
    }

    /**
     * StringUtils.isEmpty gets both fields; when it reports empty, only a toast shows and no
     * request goes out. Before each request a fresh random client_id is stored in preferences, and
     * openid rides along so a bind-mode login links the WeChat account.
     */
    void requestLogin() {
        getLoadingCustom().setMessage("正在登录...");

        username = edUsername.getText().toString();
        password = edPassword.getText().toString();

        if (StringUtils.isEmpty(username, password)) {
            ToastUtils.show("帐号密码不能为空！");
        } else {
            try {
                String uuid = UUID.randomUUID().toString();
                sharedPreUtil.put("client_id", uuid);
                NetXutils.instance().post(HttpUrl.CODE_LOGIN, RequestParamsFactory.getLogin(username, password,openid), LoginActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        super.onNetSuccess(result);
        if (getLoadingCustom().isShow()) {
            dismWaitingDialog();
        }
        // Both forms of the reply are kept: the parsed LoginBean in MyApplication and the raw JSON
        // in preferences under user_info.
        if (result.requestCode == HttpUrl.CODE_LOGIN) {
            MyApplication.setUserLoginBean(GsonUtils.gson().fromJson(result.resultString, LoginBean.class));
            sharedPreUtil.put("user_username", username);
            sharedPreUtil.put("user_info", result.resultString);
            startActivity(new Intent(this, HomepageActivity.class));
           finish();
        }else if (result.requestCode == HttpUrl.CODE_WX_LOGIN){//第三方登陆
            MyApplication.setUserLoginBean(GsonUtils.gson().fromJson(result.resultString, LoginBean.class));
            // A non-null user means the WeChat account is already linked and logs in straight
            // away. Otherwise the reply's openid is kept, its message is shown, and the layout
            // switches to bind mode with only the title bar and the login button.
            if (GsonUtils.gson().fromJson(result.resultString, LoginBean.class).user!=null){
                sharedPreUtil.put("user_username", username);
                sharedPreUtil.put("user_info", result.resultString);
                startActivity(new Intent(this, HomepageActivity.class));
                finish();
            }else {
                openid = GsonUtils.gson().fromJson(result.resultString, LoginBean.class).openid;
                ToastUtils.showCenter( GsonUtils.gson().fromJson(result.resultString, LoginBean.class).message, Toast.LENGTH_SHORT);
                tvNavigation.setText("您未绑定微信，请登录并绑定微信");
                iv_login.setText("登录并绑定微信");
                rootTitle.setVisibility(View.VISIBLE);
                rlHint.setVisibility(View.GONE);
                rlQq.setVisibility(View.GONE);
                rlWx.setVisibility(View.GONE);
                tv_zhuce.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError resultError) {
        super.onNetError(resultError);
        if (getLoadingCustom().isShow()) {
            dismWaitingDialog();
        }
        // No-network errors get no toast here; other errors for either login request show the
        // server's message.
        if (resultError.errorCode != NetXutils.ERROR_NO_NETWORK){
            if (resultError.requestCode == HttpUrl.CODE_LOGIN) {
                ToastUtils.show(resultError.resultMessage);

            }
            else if (resultError.requestCode == HttpUrl.CODE_WX_LOGIN) {
                ToastUtils.show(resultError.resultMessage);
            }
        }

    }

    @Override
    public void callDestroy() {
        // After the base teardown, reopens WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP and an
        // isFinish extra set to true.
        super.callDestroy();
        Intent it = new Intent(this, WelcomeActivity.class);
        it.putExtra("isFinish", true);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }


    /**
     * 注册微信
     */
    private void regToWx() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Sends a SendAuth request for the snsapi_userinfo scope with the current time as state;
        // the result comes back as a WeiXin event. Without WeChat installed, only a toast is
        // shown.
        if(api!=null&&api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);
        }else {
            Toast.makeText(this,"用户未安装微信,请先安装微信",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信回调广播回调接收
     *
     * @param weiXinBean type 回调类型，1 为登录
     */
    @Subscribe
    public void onEventMainThread(WeiXin weiXinBean) {
        // Only type 1 events are handled. Error code 0 starts the code login with a waiting
        // dialog; -4 and -2 are the SDK's denied and cancelled codes, and any other value is
        // reported as a general failure.
        if (weiXinBean.getType() == 1) {//微信登录回调
            if (weiXinBean.getErrCode() == 0) {//成功
                      showWaitingDialog();
                      requestCodeLogin(weiXinBean.getCode());
            } else {
                if (weiXinBean.getErrCode() == -4) {
                    ToastUtils.showCenter("用户拒绝授权", Toast.LENGTH_LONG);
                } else if (weiXinBean.getErrCode() == -2) {
                    ToastUtils.showCenter("用户取消", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showCenter("授权失败", Toast.LENGTH_LONG);
                }
            }
        }
    }

//授权码登陆
    void requestCodeLogin(String code) {
        getLoadingCustom().setMessage("正在登录...");
        // Like the password path, stores a new random client_id before posting the code under
        // CODE_WX_LOGIN.
        try {
            String uuid = UUID.randomUUID().toString();
            sharedPreUtil.put("client_id", uuid);
            NetXutils.instance().post(HttpUrl.CODE_WX_LOGIN, RequestParamsFactory.getLogin(code), LoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves bind mode when third-party login is enabled and the title bar is
        // showing; otherwise the default back action runs and the activity finishes.
        if (AppUtils.IsWXandQQLogin()&&rootTitle.getVisibility()== View.VISIBLE){
            rootTitle.setVisibility(View.GONE);
            rlWx.setVisibility(View.VISIBLE);
            rlQq.setVisibility(View.VISIBLE);
            rlHint.setVisibility(View.VISIBLE);
            tv_zhuce.setVisibility(View.VISIBLE);
            iv_login.setText("登      录");
            openid="";
        }else {
            super.onBackPressed();
            finish();
        }
    }
}
