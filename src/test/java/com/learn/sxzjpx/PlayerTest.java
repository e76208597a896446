/*
 * Plays course videos in DetailActivity and checks the rules around playback: the face gate, a
 * single study session per device, time recording, player controls, picture-quality choice, moving
 * to the next item, offline playback and the mobile-data prompt. Each test logs in, picks the
 * course through the CourseCase helpers, and starts directory row 2. Most tests turn IsAddFace off
 * first so playback begins without a face check. Time is moved on with idle and waitFor so player
 * ticks and heartbeats can run.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.view.MkPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends CourseCase {
    /**
     * Base URL of the course's video files; expected play paths are built from it.
     */
    static final String WARE = "https://www.training-site.example/courseware/C2026001/";

    static MkPlayerView player(DetailActivity d) {
        return d.findViewById(R.id.player);
    }

    /** Plays directory row pos with the face gate off and gives the player once it runs. */
    MkPlayerView play(DetailActivity d, int pos) throws Exception {
        row(d, pos).performClick();
        waitFor(player(d)::isPlayer);
        return player(d);
    }

    @Test
    public void faceGateThenAttendanceUntilAnotherDeviceStudies() throws Exception {
        login("zhangsan", "123456");
        DetailActivity d = chosen();
        // With face checks on and no face enrolled yet, the first click only raises the enrolment
        // dialog.
        row(d, 2).performClick();
        idle(100);
        assertEquals("课程需要进行人脸识别后才能正常学习，请及时做采集", dialogClick(R.id.tv_dialog_ok));
        face(next(d));
        assertEquals(1, MyApplication.getUserface());
        // Enrolling alone does not start playback.
        assertFalse(player(d).isLoad());
        row(d, 2).performClick();
        idle(100);
        assertEquals("课程需要进行人脸识别成功后才能正常学习，请识别", dialogClick(R.id.tv_dialog_ok));
        Intent match = next(d);
        // The second dialog asks for a face match (type 1) for course "3" before playing.
        assertEquals(1, match.getIntExtra("type", 0));
        assertEquals("3", match.getStringExtra("courseid"));
        face(match);
        waitFor(player(d)::isPlayer);
        assertEquals(WARE + "c01/bq.mp4", player(d).getPlayPath());
        // Playback stores a study session id.
        assertFalse(SharedPreUtil.i().get("COURSE_STUDY_UUID", "").isEmpty());

        // Posting a new study setup from the test makes another session current, so the activity's
        // next heartbeat sees itself displaced.
        post(RequestParamsFactory.setUpStudyCourse());
        waitHeartbeat(d::isFinishing);
        assertEquals("您已在其他设备学习", toast());
        // The default "x" shows the key was set to "" rather than just missing.
        assertEquals("", SharedPreUtil.i().get("COURSE_STUDY_UUID", "x"));
    }

    @Test
    public void playingRecordsTimeAndFollowsTheControls() throws Exception {
        meta("IsAddFace", false);
        login("zhangsan", "123456");
        DetailActivity d = chosen();
        assertTrue(d.findViewById(R.id.seek).isEnabled());
        MkPlayerView p = play(d, 2);
        String start = text(d, R.id.tv_pro_timer).getText().toString();
        idle(2500);
        assertNotEquals(start, text(d, R.id.tv_pro_timer).getText().toString());
        // At least two seconds of the 2.5 s played must be written to the SCORM record for item I1
        // of course 3.
        assertTrue(DatabaseManage.getInstance().getScormStudy("I1", 3).session_time >= 2);
        click(d, R.id.img_player);
        assertFalse(p.isPlayer());
        click(d, R.id.img_player);
        assertTrue(p.isPlayer());
        seek(d, 30000);
        assertTrue(p.getPlayerProgress() >= 30000);
        click(d, R.id.touchView);
        click(d, R.id.touchView);
        // Two taps on the touch area leave the quality button hidden in portrait.
        assertFalse(shown(d.findViewById(R.id.tv_limpid)));
        click(d, R.id.img_fullwindow);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
        // Robolectric does not turn the screen itself, so the landscape configuration is applied
        // by hand after the request.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(shown(d.findViewById(R.id.tv_limpid)));
        click(d, R.id.tv_limpid);
        assertTrue(shown(d.findViewById(R.id.ll_limpid_selected)));
        click(d, R.id.tv_limpid_gq);
        waitFor(() -> p.isPlayer() && p.getPlayPath().equals(WARE + "c01/gq.mp4"));
        // Choosing gq stores 3 as the quality preference, which later items reuse.
        assertEquals(3, SharedPreUtil.i().getPlayLimpid());
        // In full screen, back returns to portrait instead of closing the activity.
        d.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
        assertFalse(d.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");

        click(d, R.id.video_img_menu);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ExpandableListView list = menu.getContentView().findViewById(R.id.exp_menu_list);
        // Child 1 of group 0 in the chapter menu is the second item of the first chapter; it plays
        // in the stored gq quality.
        list.getExpandableListAdapter().getChildView(0, 1, false, null, list).performClick();
        waitFor(() -> p.isPlayer() && p.getPlayPath().equals(WARE + "c02/gq.mp4"));
        assertEquals("1.2 数据整理", text(d, R.id.tv_video_title).getText().toString());

        // A local file for the next item is prepared with cache(1, -1), so ending the current item
        // must move on to that file.
        String local = cache(1, -1);
        // 59500 ms is just before the end of the test video, so finishing it triggers the move to
        // the next item.
        seek(d, 59500);
        waitFor(() -> p.isPlayer() && p.getPlayPath().equals(local));
        assertEquals("2/2", studied("I2"));
        assertEquals("3/1", studied("I3"));
        assertEquals(MyApplication.getColorResid(R.color.light_blue), rowText(d, 4, R.id.tv_directory_name).getCurrentTextColor());

    }

    @Test
    public void endingOfflineStepsPastTheItemsThatAreNotCached() throws Exception {
        meta("IsAddFace", false);
        login("zhangsan", "123456");
        DetailActivity d = chosen();
        MkPlayerView p = play(d, 2);
        // With no network, ending the item shows the next-item toast but the player stays on c01
        // and does not start.
        network(-1);
        seek(d, 59500);
        idle(1500);
        assertEquals("开始播放下一集", toast());
        assertEquals(WARE + "c01/bq.mp4", p.getPlayPath());
        assertFalse(p.isPlayer());
    }

    @Test
    public void mobileDataPausesAndAsksWithSeekBarOff() throws Exception {
        meta("IsAddFace", false);
        login("zhangsan", "123456");
        // IsSeekbarNo disables the seek bar, checked before playback starts.
        meta("IsSeekbarNo", true);
        DetailActivity d = chosen();
        assertFalse(d.findViewById(R.id.seek).isEnabled());
        MkPlayerView p = play(d, 2);
        network(ConnectivityManager.TYPE_MOBILE);
        idle(200);
        assertFalse(p.isPlayer());
        Intent ask = next(d);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // 502 is the dialog type the player sends for the mobile-data question.
        assertEquals(502, ask.getIntExtra("type", 0));
        // Cancel runs before OK, because OK saves mobile_play as true and the timer must stand
        // still only after cancel.
        for (int button : new int[]{R.id.tv_dialog_cancel, R.id.tv_dialog_ok}) {
            ActivityController<DialogActivity> c = Robolectric.buildActivity(DialogActivity.class, ask).setup();
            String time = text(d, R.id.tv_pro_timer).getText().toString();
            assertEquals("当前为移动网络，是否继续播放？", dialogClick(button));
            assertTrue(c.get().isFinishing());
            assertEquals(button == R.id.tv_dialog_ok, SharedPreUtil.i().get("mobile_play", false));
            c.destroy();
            idle(1500);
            // The timer moves only when playing went on, that is after OK.
            assertEquals(button == R.id.tv_dialog_ok, !time.equals(text(d, R.id.tv_pro_timer).getText().toString()));
        }
        // Destroying the detail activity must release the media player within the following idle.
        details.remove(0).pause().stop().destroy();
        idle(2500);
        assertNull(p.getMediaPlayer());
    }
}
