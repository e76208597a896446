/*
 * Checks the study-record screen, which lists one tab per year and loads a signed record page for
 * the chosen year into a WebView. The URL carries user_id, year and a digest, the MD5 of the user
 * id joined to a fixed key. A freshly registered user with no records gets no tabs, no page load
 * and the hint view instead.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.learn.sxzjpx.ui.activity.RecordActivity;
import com.learn.sxzjpx.utils.MD5;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.junit.Test;
import org.xutils.http.RequestParams;

public class RecordTest extends CourseCase {

    @Test
    public void recordTabsLoadTheSignedPagePerYear() throws Exception {
        login("zhangsan", "123456");
        RecordActivity a = open(RecordActivity.class);
        TabLayout tabs = a.findViewById(R.id.tl_top_indicator);
        WebView web = a.findViewById(R.id.webView);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("2026年", tabs.getTabAt(0).getText());
        assertEquals("2025年", tabs.getTabAt(1).getText());
        // %s is filled with the tab's year; the digest depends only on the user, so it stays the
        // same for every year.
        String sign = "user_id=1001&year=%s&digest=" + MD5.toMd5("1001" + "6b1f0c9e-2a4d-4f3b-8c51-000000001001");
        assertTrue(shadowOf(web).getLastLoadedUrl().equals("https://www.portal.example/device/user_record.do?" + String.format(sign, "2026")));
        tabs.getTabAt(1).select();
        // Picking the 2025 tab reloads the page with that year.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(String.format(sign, "2025")));
        assertFalse(shown(a.findViewById(R.id.rl_hint_view)));

        RequestParams reg = RequestParamsFactory.createUrlParams(HttpUrl.URL_REGISTER);
        reg.addBodyParameter("username", "zhaoliu");
        reg.addBodyParameter("password", "1");
        // Registers a new user so the empty case runs against an account that has no records.
        assertTrue(post(reg).contains("注册成功"));
        SharedPreUtil.i().put("user_info", "");
        login("zhaoliu", "1");
        RecordActivity none = open(RecordActivity.class);
        waitFor(() -> shown(none.findViewById(R.id.rl_hint_view)));
        assertEquals(0, ((TabLayout) none.findViewById(R.id.tl_top_indicator)).getTabCount());
        assertNull(shadowOf((WebView) none.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
