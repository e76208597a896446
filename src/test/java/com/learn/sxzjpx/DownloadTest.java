/*
 * Tests downloads of chapters R1 to R3 of course NO through the DownloadService binder, the detail
 * directory rows, the header buttons and the download manager. To catch a download mid-way, stall
 * points the https proxy at a local socket that sends part of the body and then holds the
 * connection. release points the proxy back at the stub server's tunnel and closes the held
 * sockets, so a paused or cancelled task ends and a resumed one fetches the rest from the server.
 * State is checked in the database records keyed by course number and resource ref, in the .tmp
 * partial files and in the rows' texts.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.learn.sxzjpx.adapter.CourseDirectoryAdapterHolder;
import com.learn.sxzjpx.bean.*;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.*;
import com.learn.sxzjpx.stub.TrainingServer;
import com.learn.sxzjpx.ui.activity.*;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.view.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1500dp")
public class DownloadTest extends AppCase {
    /**
     * Download records are keyed NO + "_" + resource ref, for example C2026001_R1.
     */
    static final String NO = "C2026001";
    DownloadService.DownloadServiceBinder binder;
    CourseBean course;
    /**
     * gate is the stalling proxy.
     */
    ServerSocket gate;
    /**
     * Holds the proxy's sockets so release can close them; the list is thread-safe because the
     * proxy thread adds to it.
     */
    final List<Socket> held = new CopyOnWriteArrayList<>();

    void course() throws Exception {
        login("zhangsan", "123456");
        binder = downloadService();
        open(ScheduleActivity.class);
        // Opening the schedule stores course 3 in the database, and course is read from there.
        waitFor(() -> DatabaseManage.getInstance().getCourse(3) != null);
        course = DatabaseManage.getInstance().getCourse(3);
    }

    DetailActivity detail() throws Exception {
        course();
        DetailActivity d = open(DetailActivity.class, new Intent().putExtra("course", course));
        // R3 is the last chapter row, so once it is laid out the whole directory is.
        waitFor(() -> row(d, "R3") != null);
        return d;
    }

    /**
     * Finds a row among the laid-out children by the scoId its holder tag carries; returns null
     * when no such row is shown.
     */
    static View row(Activity a, String ref) {
        ExpandableListView l = a.findViewById(R.id.ex_list);
        for (int i = 0; i < l.getChildCount(); i++) {
            Object t = l.getChildAt(i).getTag();
            if (t instanceof CourseDirectoryAdapterHolder && ref.equals(((CourseDirectoryAdapterHolder) t).getScoId())) return l.getChildAt(i);
        }
        return null;
    }

    static DownloadInfo info(String ref) {
        return DatabaseManage.getInstance().getDownloadInfo(NO + "_" + ref);
    }

    static File tmp(String ref) {
        // A partly downloaded file sits beside its target with a .tmp suffix.
        return new File(info(ref).file_path + ".tmp");
    }

    static String str(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String str(Activity a, int id) {
        return text(a, id).getText().toString();
    }

    /**
     * Uses the course field, which a test may swap to build a download for another course.
     */
    DownloadInfoBuild build(String ref, String href) {
        ScormBean sb = new ScormBean();
        sb.identifierref = ref;
        sb.href = href;
        return new DownloadInfoBuild(course, sb);
    }

    /** Downloads hang on a proxy that sends 10241 of 102400 zero bytes (the last after 300 ms) until release(). */
    void stall() throws Exception {
        // Port 0 gives a free port, and setting https.proxyPort sends the app's https downloads to
        // it.
        gate = new ServerSocket(0);
        System.setProperty("https.proxyPort", "" + gate.getLocalPort());
        new Thread(() -> {
            try {
                // Serves each connection the same way until gate is closed; accept then throws and
                // the empty catch ends the thread.
                while (true) {
                    Socket s = TrainingServer.connect(gate.accept());
                    held.add(s);
                    OutputStream o = s.getOutputStream();
                    // The headers promise 102400 bytes, then 10240 zero chars go out, one byte
                    // each. The extra byte after 300 ms makes 10241, so a partial length of 10241
                    // shows that the late byte arrived.
                    o.write(("HTTP/1.1 200 OK\r\nContent-Length: 102400\r\n\r\n" + new String(new char[10240])).getBytes());
                    Thread.sleep(300);
                    o.write(0);
                }
            } catch (Exception e) {
            }
        }).start();
    }

    void release() throws Exception {
        // Later connections go to the stub server again, and closing the sockets ends the stalled
        // transfers.
        System.setProperty("https.proxyPort", "" + server.tunnelPort());
        gate.close();
        for (Socket s : held) s.close();
    }

    void tap(View row) throws Exception {
        Thread.sleep(150);
        row.findViewById(R.id.rl_download_status).performClick();
    }

    @Test
    public void chapterRowStartsPausesResumesAndFinishes() throws Exception {
        DetailActivity d = detail();
        View r = row(d, "R1");
        RoundProgressBar ring = r.findViewById(R.id.download_progress);
        assertTrue(shown(r.findViewById(R.id.rl_download_status)));
        assertEquals("未下载", str(r, R.id.tv_download_status));
        stall();
        tap(r);
        // The task is queued before any byte arrives.
        assertEquals("等待中", str(r, R.id.tv_download_status));
        // 10241 of 102400 bytes rounds down to 10%.
        waitFor(() -> str(r, R.id.tv_download_status).equals("下载中 10%") && tmp("R1").length() == 10241);
        assertEquals(10, ring.getProgress());
        // As these tests use them, status 2 is a running download, 3 paused, 4 failed and 5
        // finished.
        assertEquals(2, info("R1").status);
        tap(r);
        // After the tap pauses the task, the sockets are closed so the stalled task can end.
        release();
        waitFor(() -> binder.getTask(NO + "_R1") == null);
        assertEquals("已暂停", str(r, R.id.tv_download_status));
        assertEquals(3, info("R1").status);
        // Pausing keeps the partial file.
        assertEquals(10241, tmp("R1").length());
        tap(r);
        // Resuming fetches the rest from the server, not the proxy.
        waitFor(() -> str(r, R.id.tv_download_status).equals("已下载"));
        assertEquals(100, ring.getProgress());
        // 66560 bytes / 1024 = 65.0 KB.
        assertEquals("65.0KB", str(r, R.id.tv_download_size));
        assertTrue(shown(r.findViewById(R.id.tv_download_size)));
        ScormBean i1 = Evs.a.getStickyEvent(IEventBus.EvsCourseData.class).scormBean.childList.get(0).childList.get(0);
        byte[] f = Files.readAllBytes(new File(new DownloadInfoBuild(course, i1).getDownloadInfos().get(0).file_path).toPath());
        assertEquals(66560, f.length);
        // Byte 10240 is the proxy's last zero, kept from before the pause. The final byte must
        // match the server's content, which shows the rest was appended from the server.
        assertEquals(0, f[10240]);
        assertEquals((byte) ((66559 * 2654435761L >>> 11) + 9), f[66559]);
        // total_size now holds the real length, not the 102400 that the proxy announced.
        assertEquals(66560, info("R1").total_size);
    }

    @Test
    public void headerDownloadsAllPausesAllAndHidesWhenAllFinished() throws Exception {
        DetailActivity d = detail();
        TextView all = text(d, R.id.tv_download_all), size = text(d, R.id.tv_show_download_size);
        // Nothing is downloaded yet, so the header offers to download all and reports 0B.
        waitFor(() -> all.getText().toString().equals("全部下载") && size.getText().toString().startsWith("本课程已下载0B,可用空间"));
        stall();
        all.performClick();
        waitFor(() -> all.getText().toString().equals("全部暂停"));
        // All three chapters are queued as tasks for this course.
        assertEquals(3, binder.findCourseTask(NO).size());
        // Waits over a second of real time before the next header click.
        Thread.sleep(1100);
        all.performClick();
        release();
        waitFor(() -> binder.findCourseTask(NO).isEmpty() && all.getText().toString().equals("全部下载"));
        // Pausing all leaves each chapter paused rather than removed.
        for (String ref : new String[]{"R1", "R2", "R3"}) assertEquals(3, info(ref).status);
        Thread.sleep(1100);
        all.performClick();
        // The download-all button hides once every chapter is finished.
        waitFor(() -> all.getVisibility() == View.GONE);
        assertEquals(3, DatabaseManage.getInstance().getGroupIdToDownloadFinishCount(NO));
        // The size line now sums the three finished files.
        waitFor(() -> size.getText().toString().startsWith("本课程已下载198.0KB,可用空间"));
    }

    @Test
    public void managerListsStartsPausesDeletesAndOpensCourse() throws Exception {
        DetailActivity d = detail();
        tap(row(d, "R1"));
        // Without stall, R1 downloads from the server to the end.
        waitFor(() -> info("R1").status == 5);
        stall();
        tap(row(d, "R2"));
        DownloadManageActivity m = open(DownloadManageActivity.class);
        ExpandableListView list = m.findViewById(R.id.expandList);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // The downloading tab lists only R2, under its course.
        assertEquals(1, ad.getGroupCount());
        assertEquals(NO + "R2", ((CourseBean) ad.getGroup(0)).course_no + ((ScormBean) ad.getChild(0, 0)).identifierref);
        // Row 0 is the course group and row 1 is the R2 child.
        waitFor(() -> list.getChildCount() == 2 && str(list.getChildAt(1), R.id.tv_download_status).startsWith("下载中"));
        assertEquals("全部开始全部暂停", str(m, R.id.tv_a) + str(m, R.id.tv_b));
        click(m, R.id.tv_b);
        release();
        waitFor(() -> binder.getTask(NO + "_R2") == null && info("R2").status == 3);
        click(m, R.id.tv_a);
        // Start-all finishes R2, which empties the downloading tab.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0 && info("R2").status == 5);
        click(m, R.id.radio_downloadfinish);
        // The finished tab holds R1 and R2.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(shown(m.findViewById(R.id.layout_progress)));
        waitFor(() -> str(m, R.id.tv_progress).matches("总空间：[\\d.]+[KMG]?B/剩余：[\\d.]+[KMG]?B"));
        // tv_right enters edit mode, where tv_a selects all and tv_b deletes.
        click(m, R.id.tv_right);
        click(m, R.id.tv_b);
        // Deleting with nothing selected only shows a prompt.
        assertEquals("请选择需要删除的课程", dialogClick(R.id.tv_dialog_ok));
        click(m, R.id.tv_a);
        assertEquals("取消全选", str(m, R.id.tv_a));
        click(m, R.id.tv_a);
        assertEquals("全选", str(m, R.id.tv_a));
        // Selects R1 alone.
        list.getChildAt(1).performClick();
        click(m, R.id.tv_b);
        assertEquals("确定删除已选下载?", dialogClick(R.id.tv_dialog_ok));
        assertNull(info("R1"));
        // R1's record and directory are removed, while R2's file stays.
        assertFalse(new File(MyApplication.getDownloadCourseFileDir(NO), "R1").exists());
        assertTrue(new File(info("R2").file_path).exists());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        click(m, R.id.tv_right);
        // Tapping the course group opens its detail screen with the stored course.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent it = next(m);
        assertEquals(DetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(NO, ((CourseBean) it.getSerializableExtra("course")).course_no);
    }

    @Test
    public void managerShowsTheCoursesItCanReadAndStartsAllPastUnmatchedDownloads() throws Exception {
        detail();
        // A course with the same courseware URL but a number not stored locally is swapped in only
        // to build R1's download.
        CourseBean unstored = new CourseBean();
        unstored.course_no = "C2025001";
        unstored.courseware_url = course.courseware_url;
        CourseBean stored = course;
        course = unstored;
        binder.start(build("R1", "c09/bq.mp4").getDownloadInfos().get(0)); // of a course not stored here
        course = stored;
        binder.start(build("R9", "c09/bq.mp4").getDownloadInfos().get(0)); // in no manifest entry
        // R9 has no file on the server, so it fails; the other course's task finishes and leaves.
        waitFor(() -> info("R9").status == 4 && binder.findCourseTask("C2025001").isEmpty());
        DownloadManageActivity m = open(DownloadManageActivity.class);
        ExpandableListAdapter ad = ((ExpandableListView) m.findViewById(R.id.expandList)).getExpandableListAdapter();
        assertEquals(1, ad.getGroupCount());
        // Only the stored course is shown, with no downloading children, because R9 is in no
        // manifest entry.
        assertEquals(NO + ":0", ((CourseBean) ad.getGroup(0)).course_no + ":" + ad.getChildrenCount(0));
        click(m, R.id.tv_a);
        // Starting all leaves R9 failed.
        assertEquals(4, info("R9").status);
    }

    @Test
    public void offlineDownloadedChapterPlaysFromItsFileOthersAreRefused() throws Exception {
        meta("IsAddFace", false);
        meta("IsCourseStudyCheck", false);
        DetailActivity d = detail();
        tap(row(d, "R1"));
        waitFor(() -> info("R1").status == 5);
        network(-1);
        // While offline, the finished R1 still plays from its file.
        row(d, "R1").performClick();
        idle(100);
        MkPlayerView p = d.findViewById(R.id.player);
        assertEquals(info("R1").file_path, p.getPlayPath());
        row(d, "R2").performClick();
        idle(100);
        // R2 has no local file, so it is refused and the player keeps R1.
        assertEquals("网络连接不可用！", toast());
        assertEquals(info("R1").file_path, p.getPlayPath());
    }

    @Test
    public void logoutCancelsRunningDownloadsKeepingThemPaused() throws Exception {
        course();
        stall();
        binder.start(build("R1", "c01/bq.mp4").getDownloadInfos().get(0));
        // Waits until the stalled download holds 10241 bytes.
        waitFor(() -> tmp("R1").length() == 10241);
        SetActivity s = open(SetActivity.class);
        s.findViewById(R.id.tv_logout).performClick();
        // Logout drops the binder and returns to the login screen.
        assertNull(MyApplication.getDownloadServiceBinder());
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        release();
        // The cancelled task ends once its socket closes.
        waitFor(() -> binder.getTask(NO + "_R1") == null);
        idle(200);
        login("zhangsan", "123456");
        // Logging back in finds R1 paused with its partial file kept.
        assertEquals(3, info("R1").status);
        assertEquals(10241, tmp("R1").length());
    }

    @Test
    public void buildNamesFilesAndQualityUrlsAndAMissingFileFails() throws Exception {
        course();
        DownloadInfoBuild b = build("R3", "c03/bq.mp4");
        DownloadInfo in = b.getDownloadInfos().get(0);
        String dir = MyApplication.getDownloadCourseFileDir(NO) + "/R3", url = course.courseware_url + "/c03/bq.mp4";
        // Checks the targ id and directory, the file path named after the href's file name, the
        // URL joined to the courseware URL, and that quality 2's URL equals the download URL.
        assertEquals(NO + "_R3|" + dir + "|" + dir + "/bq.mp4|" + url + "|" + url,
                b.getTargId() + "|" + b.getScormDir() + "|" + in.file_path + "|" + in.url + "|" + b.getPlayUrl(2));
        // Each quality doubles the size: 34304, 68608 and 137216 bytes for q = 1, 2 and 3.
        for (int q = 1; q <= 3; q++) assertEquals(67 * 512 << (q - 1), new URL(b.getPlayUrl(q)).openStream().readAllBytes().length);
        binder.start(build("R9", "c09/bq.mp4").getDownloadInfos().get(0));
        // A missing file ends in status 4 and removes the task.
        waitFor(() -> info("R9").status == 4 && binder.getTask(NO + "_R9") == null);
    }

    @Test
    public void deletingARunningDownloadLeavesNoRowOrFile() throws Exception {
        DetailActivity d = detail();
        stall();
        tap(row(d, "R2"));
        // R2 is caught while running on the proxy.
        waitFor(() -> info("R2").status == 2);
        DownloadManageActivity m = open(DownloadManageActivity.class);
        // Enters edit mode, selects all, deletes and confirms while R2 is still running.
        click(m, R.id.tv_right);
        click(m, R.id.tv_a);
        click(m, R.id.tv_b);
        dialogClick(R.id.tv_dialog_ok);
        release();
        waitFor(() -> binder.getTask(NO + "_R2") == null);
        idle(200);
        // Deleting a running task removes its record and its directory once it ends.
        assertNull(info("R2"));
        assertFalse(new File(MyApplication.getDownloadCourseFileDir(NO), "R2").exists());
    }
}
