/*
 * Base class for every Robolectric test here. Before each test it points xUtils and the
 * ButterKnife click guard at fresh state, starts the TrainingServer, gives every media source a
 * 60000 ms length and switches to wifi. After each test it unbinds the download service, stops the
 * server and empties the EventBus. With the looper paused, nothing posted to the main thread runs
 * until idle, waitFor or click drives it, while network replies come in on real threads, so these
 * helpers mix looper steps with real sleeps. Subclasses open screens with open, login and
 * downloadService, then read views through text, shown, toast, next and dialogClick.
 */
package com.learn.sxzjpx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.learn.sxzjpx.download.DownloadService;
import com.learn.sxzjpx.stub.TrainingServer;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.SharedPreUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/**
 * Shared set-up of the app tests: the server replacement, a fresh xUtils application, wifi, media
 * of 60 s, and a clean EventBus after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppCase {
    protected TrainingServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        // Robolectric gives each test its own application, so the static app that xUtils keeps in
        // x.Ext is set by reflection to this test's instance.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, app);
        // The guard's static flag is forced back to true before any click of this test.
        field = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        field.setAccessible(true);
        field.set(null, true); // a click's re-enabling may be left in the last test's looper
        server = TrainingServer.start();
        // Every media source reports a 60000 ms duration, so a seek to 59500 ms lands just before
        // an item ends.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tests start online on wifi; network(-1) takes the connection away.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopServer() throws Exception {
        app.unDownloadService();
        server.stop();
        Evs.a.removeAllStickyEvents();
        // EventBus has no public way to list its subscribers, so its private typesBySubscriber map
        // is read to unregister every subscriber a test or screen left registered.
        Field field = Evs.a.getClass().getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        // The keys are copied first because unregistering removes entries from the map being
        // walked.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(Evs.a)).keySet())) {
            Evs.unreg(subscriber);
        }
    }

    /** -1 for no network, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network at all; any other value sets a connected
        // NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The CONNECTIVITY_ACTION broadcast lets the app's receivers react to the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper while real time passes, so replies and downloads arrive. */
    protected void idle(long millis) throws InterruptedException {
        // Each round advances the paused looper's clock by 50 ms and sleeps 10 ms of real time.
        // For example, idle(300) takes 6 rounds: 300 ms of looper time and about 60 ms of real
        // time.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 rounds of idle(50), about 3 s of real sleep and 15 s of looper time, and
        // stops as soon as the condition holds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle(50);
        }
        // The condition is checked once more so that one reached in the last round still passes.
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /** Logs in through the server as the program does and stores the reply. */
    protected void login(String username, String password) throws Exception {
        com.learn.sxzjpx.ui.activity.LoginActivity login = open(com.learn.sxzjpx.ui.activity.LoginActivity.class);
        text(login, R.id.et_name).setText(username);
        text(login, R.id.et_password).setText(password);
        login.findViewById(R.id.iv_login).performClick();
        // A non-empty stored user_info reply is the sign that login finished.
        waitFor(() -> !SharedPreUtil.i().get("user_info", "").isEmpty());
        // Drops the activities that login started, so a later next() sees only the test's own
        // navigation.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Starts and binds the download service the way HomepageActivity asks for it. */
    protected DownloadService.DownloadServiceBinder downloadService() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric does not bind for real, so the created service's binder is registered for
        // its component and handed to whoever binds to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        app.initDownloadService();
        // The app's connection callback comes through the looper, which waitFor drives.
        waitFor(() -> MyApplication.getDownloadServiceBinder() != null);
        return MyApplication.getDownloadServiceBinder();
    }

    /** Clicks between looper runs, as ButterKnife's one-click-per-frame guard needs. */
    protected void click(Activity activity, int id) throws Exception {
        // Runs what is queued first, such as the guard's re-enabling, so this click is not
        // swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Sets a manifest meta-data switch (or the CHANNEL string) as another build would have it. */
    protected void meta(String key, Object value) {
        // The package's metaData bundle is changed in place, so code that reads it later in the
        // test sees the new value. A value that is neither a String nor a Boolean fails the cast.
        android.os.Bundle data = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof String) data.putString(key, (String) value);
        else data.putBoolean(key, (Boolean) value);
    }

    /** Clicks a button of the latest CustomDialog and gives its message. */
    protected static String dialogClick(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The message is read before the click, since the click may dismiss the dialog.
        String message = ((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString();
        d.findViewById(id).performClick();
        return message;
    }

    protected static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static boolean shown(View view) {
        // A missing view counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity activity) {
        // Each call consumes one started intent, so repeated calls walk through the starts in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
