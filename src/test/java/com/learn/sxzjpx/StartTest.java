/*
 * Checks app start: the launcher entry resolves to WelcomeActivity, which goes to login while no
 * user is stored and to the home screen once one is. Started with isFinish set, it closes without
 * starting anything. MyApplication's icon file must exist at start.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.learn.sxzjpx.ui.activity.HomepageActivity;
import com.learn.sxzjpx.ui.activity.LoginActivity;
import com.learn.sxzjpx.ui.activity.WelcomeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

    @Test
    public void launcherOpensLoginThenHomeOnceLoggedIn() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match must be WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);
        assertTrue(MyApplication.getIconPath().exists());

        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
        // Welcome finishes after handing over, so back does not return to it.
        assertTrue(welcome.isFinishing());

        login("zhangsan", "123456");
        assertEquals(HomepageActivity.class.getName(), next(open(WelcomeActivity.class)).getComponent().getClassName());

        WelcomeActivity closing = open(WelcomeActivity.class, new Intent().putExtra("isFinish", true));
        assertTrue(closing.isFinishing());
        // With isFinish, no activity is started at all.
        assertEquals(null, shadowOf(closing).getNextStartedActivity());
    }
}
