/*
 * Tests the network layer and rules that sit across screens: the version check and its update
 * dialog, a disabled user being logged out, how NetXutils routes replies to success or error, and
 * StringUtils.isEmpty. got collects each callback as one line, "requestCode result" for success or
 * "requestCode errorCode message" for an error. The version test restarts the test server with
 * changed data so a newer version is offered.
 */
package com.learn.sxzjpx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.stub.TrainingServer;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.SetActivity;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.utils.StringUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xutils.http.RequestParams;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends AppCase {

    /**
     * Filled by cb; cleared before each request so index 0 is that request's reply.
     */
    final List<String> got = new ArrayList<>();
    final NetXutils.NetCallBack cb = new NetXutils.NetCallBack() {
        @Override
        public void onNetSuccess(NetResultBean.Result r) {
            got.add(r.requestCode + " " + r.resultString);
        }

        @Override
        public void onNetError(NetResultBean.ResultError e) {
            got.add(e.requestCode + " " + e.errorCode + " " + e.resultMessage);
        }
    };

    /**
     * Posts with request code 7, waits for the first callback and returns its line.
     */
    String post(RequestParams p) throws Exception {
        got.clear();
        NetXutils.instance().postX(7, p, cb);
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void versionCheckOffersANewerVersion() throws Exception {
        open(LoginActivity.class);
        // The default data reports update 0, so no dialog should appear even after waiting.
        assertTrue(post(RequestParamsFactory.getVersion()).matches("7 \\{\"status\":1,.*\"update\":0\\}"));
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());
        File dir = Files.createTempDirectory("data").toFile();
        String data = new String(Files.readAllBytes(new File("stubs/server/data/data.json").toPath()), UTF_8);
        // Copies the stub data with version 1.0 replaced by 9.9, so the server reports a newer
        // release.
        Files.write(new File(dir, "data.json").toPath(), data.replace("\"version\":\"1.0\"", "\"version\":\"9.9\"").getBytes(UTF_8));
        server.stop();
        System.setProperty("stub.data", dir.getPath());
        server = TrainingServer.start();
        // The property is cleared once the server has started, so a later start reads the default
        // data again.
        System.clearProperty("stub.data");
        LoginActivity a = open(LoginActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 9.9", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        d.findViewById(R.id.tv_dialog_ok).performClick();
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW + " https://cdn.download-site.example/apk/hn.apk", i.getAction() + " " + i.getDataString());
        // Pressing OK opens the download link with ACTION_VIEW and dismisses the dialog.
        assertFalse(d.isShowing());
    }

    /**
     * Screens ask user_status.do only while no user id is stored, and the server answers an empty id with
     * status 1; a stored user the server has since disabled is refused when the screen's AppRequest asks.
     */
    @Test
    public void disabledUserIsToldAndLoggedOut() throws Exception {
        SharedPreUtil.i().put("user_info", "{\"user\":{\"id\":\"1003\"}}");
        SetActivity s = open(SetActivity.class);
        // Asks for status directly, because the screens would not ask while a user id is stored.
        s.appRequest.requestStatus();
        waitFor(() -> "账号已停用".equals(toast()));
        assertEquals("", SharedPreUtil.i().get("user_info", ""));
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void netXutilsRouting() throws Exception {
        // A refused login arrives as an error with errorCode 0 and the server's message.
        assertEquals("7 0 用户名或密码错误", post(RequestParamsFactory.getLogin("zhangsan", "x", "")));
        SharedPreUtil.i().put("user_info", "{\"user\":{\"id\":\"1001\"}}");
        // A reply with status 2 still goes to onNetSuccess as the raw JSON text.
        assertEquals("7 {\"status\":2,\"message\":\"选课已结束\"}", post(RequestParamsFactory.getElectiveCourse("2")));
        // A non-JSON HTML page is also passed through as success.
        assertTrue(post(RequestParamsFactory.createUrlParams(HttpUrl.URL_REGISTER)).startsWith("7 <!DOCTYPE html>"));
        // A missing resource comes back as error 102 with the failure message prefix.
        assertTrue(post(RequestParamsFactory.createUrlParams(HttpUrl.URL_HTTP + "/courseware/none")).startsWith("7 102 网络请求失败："));
        network(-1);
        got.clear();
        NetXutils.instance().postX(7, RequestParamsFactory.getLogin("zhangsan", "123456", ""), cb);
        // Offline, error 101 is delivered before postX returns, so no wait is needed.
        assertEquals("[7 101 网络连接不可用！]", got.toString());
        idle(2000);
        // After two more seconds no second callback has arrived.
        assertEquals(1, got.size());
    }

    @Test
    public void isEmptyWhenAnyValueIsEmpty() {
        // No arguments counts as not empty, and so does a space.
        assertFalse(StringUtils.isEmpty() || StringUtils.isEmpty("a", " ", "b"));
        // Any "" or null among the values makes the result true.
        assertTrue(StringUtils.isEmpty("a", "") && StringUtils.isEmpty("a", null) && StringUtils.isEmpty((String) null));
    }
}
