/*
 * Helpers for course tests that drive the schedule list and the detail screen. schedule opens the
 * list for a status, chosen clicks its first row, and detail builds the detail screen from the
 * started intent after making sure the download service is bound. Each detail controller is kept
 * in details so that closeDetails can take it down before AppCase's teardown, since JUnit runs a
 * subclass's @After first. Other helpers fetch a course from the stub server through the app's own
 * request code, read study records from the database and create empty local copies of directory
 * items.
 */
package com.learn.sxzjpx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.CourseListBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.NetXutils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.http.RequestParams;

/** Course screens on a tall screen (every directory row laid out); detail screens are closed after each test. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class CourseCase extends AppCase {
    /**
     * Holds every DetailActivity controller that detail builds; closeDetails destroys them in the
     * order they were built.
     */
    final List<ActivityController<DetailActivity>> details = new ArrayList<>();

    @After
    public void closeDetails() throws Exception {
        // Each screen goes through pause, stop and destroy, then idle(300) runs what that
        // destruction posted to the looper.
        for (ActivityController<DetailActivity> c : details) c.pause().stop().destroy();
        idle(300);
    }

    ScheduleActivity schedule(int status) throws Exception {
        ScheduleActivity a = open(ScheduleActivity.class, new Intent().putExtra("courseStatus", status).putExtra("title", "课程"));
        // Gives the list's network request time to return and bind.
        idle(300);
        return a;
    }

    /** Course 3 of the user, opened from the unfinished-courses list as the program does. */
    DetailActivity chosen() throws Exception {
        ScheduleActivity a = schedule(0);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The list's data arrives over the network, so its first row may not exist yet.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // next(a) yields the intent that the row click started, which detail then builds.
        return detail(next(a));
    }

    String post(RequestParams p) throws Exception {
        // A one-element array lets the callback hand its result back to this thread. waitFor
        // drives the looper until either callback has filled it, so on error the message is
        // returned in place of a reply body.
        String[] r = new String[1];
        NetXutils.instance().postX(0, p, new NetXutils.NetCallBack() {
            public void onNetSuccess(NetResultBean.Result x) {
                r[0] = x.resultString;
            }

            public void onNetError(NetResultBean.ResultError e) {
                r[0] = e.resultMessage;
            }
        });
        waitFor(() -> r[0] != null);
        return r[0];
    }

    CourseBean course(int id) throws Exception {
        // Asks the server for one course's play data, sending the id as a string, and keeps the
        // first course of the reply.
        return GsonUtils.gson().fromJson(post(RequestParamsFactory.getCoursePlay("" + id)), CourseListBean.class).courses.get(0);
    }

    DetailActivity detail(Intent intent) throws Exception {
        // The detail screen needs the service binder, so it is bound once and then reused.
        if (MyApplication.getDownloadServiceBinder() == null) downloadService();
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent.setClass(app, DetailActivity.class)).setup();
        details.add(c);
        // The ViewPager gets its adapter once the course data has loaded, which is when the
        // directory can be read.
        waitFor(() -> ((ViewPager) c.get().findViewById(R.id.page_content)).getAdapter() != null);
        idle(300);
        return c.get();
    }

    DetailActivity detail(CourseBean course) throws Exception {
        return detail(new Intent().putExtra("course", course));
    }

    static View row(Activity d, int pos) {
        // pos counts laid-out children rather than adapter positions, which is why this class uses
        // a tall screen.
        return ((ExpandableListView) d.findViewById(R.id.ex_list)).getChildAt(pos);
    }

    static TextView rowText(Activity d, int pos, int id) {
        return row(d, pos).findViewById(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The face screen the player starts; its stand-in camera takes files/face.jpg. */
    void face(Intent intent) throws Exception {
        // The file is written before the screen opens, so it is already there when the capture is
        // triggered.
        Files.write(new File(app.getFilesDir(), "face.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Activity f = open(com.learn.sxzjpx.ui.activity.face.FaceLivenessExpActivity.class, intent);
        ((ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The screen finishes once its capture is done, which is the signal to go on.
        waitFor(f::isFinishing);
    }

    /** For the 5 s heartbeat, which runs on real time. */
    void waitHeartbeat(Callable<Boolean> c) throws Exception {
        // Runs up to 120 rounds of a 100 ms sleep plus idle(50), about 13 s of real time, which
        // spans two 5 s beats. waitFor then adds its own rounds and raises the failure.
        for (int i = 0; i < 120 && !c.call(); i++) {
            Thread.sleep(100);
            idle(50);
        }
        waitFor(c);
    }

    /** A user drag of the seek bar. */
    void seek(DetailActivity d, int ms) throws Exception {
        SeekBar seek = d.findViewById(R.id.seek);
        // The listener is called directly with fromUser true, as a user drag reports it;
        // SeekBar.setProgress would report fromUser false.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, ms, true);
        idle(100);
    }

    static String studied(String sco) {
        // Gives sco_index and scorm_status of course 3's record for the item, for example "1/2". A
        // missing record throws NullPointerException.
        return DatabaseManage.getInstance().getScormStudy(sco, 3).sco_index + "/" + DatabaseManage.getInstance().getScormStudy(sco, 3).scorm_status;
    }

    /** Local copy of directory item (group, child) as a download leaves it. */
    static String cache(int group, int child) throws Exception {
        // The directory is read from the sticky EvsCourseData, so that event must already be
        // posted, as it is once a detail screen has loaded.
        IEventBus.EvsCourseData data = Evs.a.getStickyEvent(IEventBus.EvsCourseData.class);
        com.learn.sxzjpx.bean.ScormBean g = data.scormBean.childList.get(group);
        // child < 0 picks the group item itself, otherwise its child, and the item's first
        // download path is used. For example, cache(1, -1) covers a childless second group.
        File f = new File(new DownloadInfoBuild(data.courseBean, child < 0 ? g : g.childList.get(child)).getDownloadInfos().get(0).file_path);
        f.getParentFile().mkdirs();
        // An empty file at that path is what these tests treat as a local copy.
        f.createNewFile();
        return f.getPath();
    }
}
