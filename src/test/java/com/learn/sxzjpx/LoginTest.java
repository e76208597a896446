/*
 * Covers the login screen: name and password login, WeChat login including binding a new WeChat
 * account to an existing user, and the register link. Success is judged by the user_info entry in
 * SharedPreUtil, the stored user id and the next started activity. The wx helper feeds
 * WXEntryActivity the intent the WeChat app would send, so the response path runs with no WeChat
 * installed.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.learn.sxzjpx.ui.activity.*;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

public class LoginTest extends AppCase {

    /**
     * Empty until a login succeeds; tests poll it to know the server reply has been handled.
     */
    static String user() {
        return SharedPreUtil.i().get("user_info", "");
    }

    void enter(LoginActivity a, String name, String pass) throws Exception {
        text(a, R.id.et_name).setText(name);
        text(a, R.id.et_password).setText(pass);
        click(a, R.id.iv_login);
    }

    @Test
    public void loginWithNameAndPassword() throws Exception {
        System.clearProperty("http.proxyHost"); // the server is reached over TLS only
        LoginActivity a = open(LoginActivity.class);
        enter(a, "zhangsan", "");
        // An empty password is rejected locally, so the toast is there at once.
        assertEquals("帐号密码不能为空！", toast());
        enter(a, "zhangsan", "000000");
        waitFor(() -> "用户名或密码错误".equals(toast()));
        // A refused login must not store any user.
        assertEquals("", user());
        enter(a, "zhangsan", "123456");
        waitFor(() -> !user().isEmpty());
        assertEquals("1001", MyApplication.getLoginUserId());
        // The user name is remembered while the stored password stays empty.
        assertEquals("zhangsan|", SharedPreUtil.i().get("user_username", "") + "|" + SharedPreUtil.i().get("user_password", ""));
        assertEquals(HomepageActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** The WeChat app hands its SendAuth answer to WXEntryActivity through the SDK's checked intent. */
    void wx(String code, int err) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        r.errCode = err;
        Bundle b = new Bundle();
        r.toBundle(b);
        // The same package string fills the token, content, app package and checksum fields.
        String p = "com.tencent.mm";
        // WXEntryActivity must finish after handling the response, whatever the result.
        assertTrue(open(WXEntryActivity.class, new Intent().putExtras(b).putExtra("wx_token_key", p + ".openapi.token")
                .putExtra("_mmessage_content", p).putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", p)
                .putExtra("_mmessage_checksum", a.a(p, 1, p))).isFinishing());
    }

    @Test
    public void weChatLoginBindsAnUnboundAccount() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        click(a, R.id.rl_wx);
        assertEquals("用户未安装微信,请先安装微信", toast());
        // errCode -4 is the WeChat SDK's "auth denied" code, which must show the refusal toast.
        wx(null, -4);
        assertEquals("用户拒绝授权", toast());
        // A code not yet tied to any account switches the screen into bind mode: the button label
        // changes, the title bar shows, and the WeChat and register entries hide.
        wx("wxcode-new", 0);
        waitFor(() -> text(a, R.id.iv_login).getText().toString().equals("登录并绑定微信"));
        assertTrue(shown(a.findViewById(R.id.root_title)) && !shown(a.findViewById(R.id.rl_wx)) && !shown(text(a, R.id.tv_zhuce)));
        // Back leaves bind mode and restores the normal layout instead of closing the screen.
        a.onBackPressed();
        assertEquals("登      录", text(a, R.id.iv_login).getText().toString());
        assertTrue(!shown(a.findViewById(R.id.root_title)) && shown(a.findViewById(R.id.rl_wx)) && !a.isFinishing());
        wx("wxcode-new", 0);
        waitFor(() -> shown(a.findViewById(R.id.root_title)));
        // Logging in while in bind mode binds the WeChat code to lisi.
        enter(a, "lisi", "654321");
        waitFor(() -> !user().isEmpty());
        assertEquals(HomepageActivity.class.getName(), next(a).getComponent().getClassName());
        SharedPreUtil.i().put("user_info", "");
        // With user_info cleared, the same code now logs straight in as user 1002 because the
        // account is bound.
        wx("wxcode-new", 0);
        waitFor(() -> !user().isEmpty());
        assertEquals("1002", MyApplication.getLoginUserId());
        assertEquals(HomepageActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void registerOpensThePage() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        click(a, R.id.tv_zhuce);
        Intent i = next(a);
        assertEquals("https://www.training-portal.example/device/register.do", i.getStringExtra("url"));
        assertEquals("注册账号", text(open(WebViewActivity.class, i), R.id.tv_navigation).getText().toString());
    }
}
