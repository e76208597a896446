/*
 * Drives the home, settings, password and face-enrolment screens against the test server, checking
 * where each control leads and what it leaves in SharedPreUtil storage. Each test opens a screen,
 * acts on views by id, then reads the next started Intent, the latest toast or a stored
 * preference. Steps that alter stored user data either restore it or clear it before the next
 * login, because every later step reads the same store.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.learn.sxzjpx.download.DownloadService;
import com.learn.sxzjpx.ui.activity.*;
import com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity;
import com.learn.sxzjpx.ui.fragment.MyCourseFragment;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.SharedPreUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppCase {

    /**
     * Gives "" for a missing key, so absence and an empty stored value compare the same way.
     */
    static String pref(String key) {
        return SharedPreUtil.i().get(key, "");
    }

    @Test
    public void homeShowsMyCoursesAndStartsDownloads() throws Exception {
        // Registers a real DownloadService binder for that component, so the app's bind request is
        // answered with it and the later wait on getDownloadServiceBinder can succeed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        HomepageActivity h = open(HomepageActivity.class);
        assertTrue(h.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MyCourseFragment);
        waitFor(() -> MyApplication.getDownloadServiceBinder() != null);
        // ids and to are parallel arrays of five entries: the k-th control must start the k-th
        // activity.
        int[] ids = {R.id.rl_unfinish, R.id.tv_study_finish, R.id.tv_study_record, R.id.tv_study_downlaod, R.id.tv_set};
        Class<?>[] to = {ScheduleActivity.class, ScheduleActivity.class, RecordActivity.class, DownloadManageActivity.class, SetActivity.class};
        for (int k = 0; k < ids.length; k++) {
            click(h, ids[k]);
            Intent i = next(h);
            assertEquals(to[k].getName(), i.getComponent().getClassName());
            // Only the first two entries pass courseStatus: rl_unfinish gives 0 and
            // tv_study_finish gives 1, while the other three carry no extra and so read the
            // default -1.
            assertEquals(k < 2 ? k : -1, i.getIntExtra("courseStatus", -1));
        }
    }

    /**
     * Joins the four About labels with "|" so one assertEquals checks them all.
     */
    static String texts(AboutActivity a) {
        return text(a, R.id.tv_version).getText() + "|" + text(a, R.id.tv_qq).getText() + "|" + text(a, R.id.tv_tel).getText()
                + "|" + text(a, R.id.tv_system_name).getText();
    }

    @Test
    public void settings() throws Exception {
        login("zhangsan", "123456");
        SetActivity s = open(SetActivity.class);
        assertTrue(shown(s.findViewById(R.id.tv_faceliveness)));
        click(s, R.id.tv_about);
        AboutActivity a = open(AboutActivity.class, next(s));
        assertEquals("1.0|咨询QQ：800012345|咨询电话：400-000-1234|在线培训平台", texts(a));
        assertTrue(shown(text(a, R.id.tv_qq)) && shown(text(a, R.id.tv_tel)));
        // The QQ number and phone number come from the stored user_info, so blanking just those
        // values and reopening About must hide both rows; the original string is put back
        // afterwards for the steps that follow.
        String user = pref("user_info");
        SharedPreUtil.i().put("user_info", user.replace("800012345", "").replace("400-000-1234", ""));
        a = open(AboutActivity.class);
        assertFalse(shown(text(a, R.id.tv_qq)) || shown(text(a, R.id.tv_tel)));
        SharedPreUtil.i().put("user_info", user);

        click(s, R.id.tv_password);
        assertEquals(PasswordActivity.class.getName(), next(s).getComponent().getClassName());

        File d = ManageFile.getAppDir();
        File[] dirs = {new File(d, "app_webview"), new File(d, "cache"), new File(d, "files"), MyApplication.getJsonDir()};
        // mkdirs returns true only if it created x/y, which also proves the folders did not exist
        // before the cache is cleared.
        for (File f : dirs) assertTrue(new File(f, "x/y").mkdirs());
        click(s, R.id.tv_cache);
        waitFor(() -> "清除缓存成功".equals(toast()));
        // Only x is checked, since removing it means its child y went too.
        for (File f : dirs) assertFalse(new File(f, "x").exists());

        click(s, R.id.tv_logout);
        Intent i = next(s);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masks with the two flags so other flags on the intent don't affect the check; both must
        // be set for a logout to drop the old task.
        assertEquals(flags, i.getFlags() & flags);
        assertEquals("", pref("user_info"));

        // With the IsAddFace setting off, a freshly opened SetActivity must hide the face row that
        // was shown earlier.
        meta("IsAddFace", false);
        assertFalse(shown(open(SetActivity.class).findViewById(R.id.tv_faceliveness)));
    }

    /**
     * Fills the three fields and presses the title-bar button, the same path the user takes.
     */
    void change(PasswordActivity p, String current, String fresh, String confirm) throws Exception {
        text(p, R.id.et_current_password).setText(current);
        text(p, R.id.et_new_password).setText(fresh);
        text(p, R.id.et_confirm_password).setText(confirm);
        click(p, R.id.tv_right);
    }

    @Test
    public void changePassword() throws Exception {
        login("zhangsan", "123456");
        PasswordActivity p = open(PasswordActivity.class);
        // Each row is current, new, confirm and the expected toast; the checks are local, so each
        // toast is read at once without waiting.
        String[][] bad = {{"", "1", "1", "请输入当前密码"}, {"1", "", "1", "请输入新密码"}, {"1", "1", "", "请再次输入新密码"}, {"1", "2", "3", "两次输入的新密码不一致"}};
        for (String[] b : bad) {
            change(p, b[0], b[1], b[2]);
            assertEquals(b[3], toast());
        }
        change(p, "000000", "abcdef", "abcdef");
        // A wrong current password is refused by the server, so the toast is awaited and the
        // screen stays open.
        waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(p.isFinishing());
        change(p, "123456", "abcdef", "abcdef");
        waitFor(p::isFinishing);
        // After a successful change the stored user_password is empty.
        assertEquals("修改成功|", toast() + "|" + pref("user_password"));
        SharedPreUtil.i().put("user_info", "");
        // Clearing user_info first lets the new password be used for a fresh login.
        login("zhangsan", "abcdef");
    }

    @Test
    public void faceEnrolment() throws Exception {
        login("zhangsan", "123456");
        // FaceLivenessActivity reads files/face.jpg when detection starts, so an 8x8 bitmap is
        // saved there first.
        ManageFile.saveBitmap(new File(app.getFilesDir(), "face.jpg"), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        SetActivity s = open(SetActivity.class);
        click(s, R.id.tv_faceliveness);
        Intent i = next(s);
        // type 0 marks enrolment; the face match asked for during study uses 1.
        assertEquals(0, i.getIntExtra("type", -1));
        FaceLivenessExpActivity f = open(FaceLivenessExpActivity.class, i);
        assertEquals(0, MyApplication.getUserface());
        ((ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(f::isFinishing);
        assertEquals(1, MyApplication.getUserface());
        assertEquals("人脸采集成功", toast());
    }
}
