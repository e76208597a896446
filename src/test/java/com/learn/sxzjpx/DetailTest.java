/*
 * Tests of the course detail screen. They cover its header and tabs, and the directory built from
 * the manifest or, on the hnzjapp channel, from the course's chapters. They also cover choosing a
 * course with its three server outcomes, and a study sync updating the directory, the header and
 * the schedule list together. Directory rows are compared as one string built by rows, so a wrong
 * number, name, progress or highlight shows up in a single assertion. Study records are written
 * with study before syncing through CourseStudyUtil.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;
import com.learn.sxzjpx.ui.activity.WebViewActivity;
import com.learn.sxzjpx.utils.CourseStudyUtil;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;

public class DetailTest extends CourseCase {

    static String rows(DetailActivity d, int from, int to) {
        // Each row becomes "number name", then its progress if shown, then " *|" when the name is
        // light blue (the selected item) or "|" otherwise. For example: "2 1.2 数据整理 *|".
        StringBuilder b = new StringBuilder();
        for (int i = from; i <= to; i++) {
            b.append(rowText(d, i, R.id.tv_directory_number).getText()).append(' ').append(rowText(d, i, R.id.tv_directory_name).getText());
            if (shown(rowText(d, i, R.id.chapter_progress))) b.append(' ').append(rowText(d, i, R.id.chapter_progress).getText());
            b.append(rowText(d, i, R.id.tv_directory_name).getCurrentTextColor() == MyApplication.getColorResid(R.color.light_blue) ? " *|" : "|");
        }
        return b.toString();
    }

    void head(DetailActivity d) {
        assertEquals("数字化技能提升", text(d, R.id.tv_course_title).getText().toString());
        TabLayout tabs = d.findViewById(R.id.tab_layout);
        assertEquals("课程介绍", tabs.getTabAt(0).getText());
        assertEquals("课程目录", tabs.getTabAt(1).getText());
        // Index 1, the directory tab, is the one open on arrival.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void detailFromManifestWithLastStudiedItemSelected() throws Exception {
        login("zhangsan", "123456");
        CourseBean c = course(3);
        // Records I2, at index 2, as studied with no time, which makes it the item to highlight.
        study(c, "I2", 2, 0, 0);
        DetailActivity d = chosen();
        head(d);
        // The manifest is saved at the path named by its download request.
        assertTrue(new File(RequestParamsFactory.downloadImsmanifest(c).getSaveFilePath()).isFile());
        assertTrue(shown(d.findViewById(R.id.tv_show_download_size)));
        // Rows 1 to 4 are a group, its two children and a second group; only the 1.2 row carries
        // the mark.
        assertEquals("01 第一章 数字化工具|1 1.1 办公软件进阶|2 1.2 数据整理 *|02 第二章 信息安全常识|", rows(d, 1, 4));
        ExpandableListView list = d.findViewById(R.id.ex_list);
        // Rebinds row 4's view as group 0, which has children, to check what the recycled row
        // keeps.
        list.getExpandableListAdapter().getGroupView(0, true, row(d, 4), list);
        assertFalse(row(d, 4).performClick()); // a childless group's row, recycled for a group with children
        assertEquals("评价", text(d, R.id.tv_right).getText().toString());
    }

    @Test
    public void detailFromChaptersOnHnzjapp() throws Exception {
        // On this channel the directory has one group per chapter, each with a percent progress.
        meta("CHANNEL", "hnzjapp");
        login("zhangsan", "123456");
        DetailActivity d = chosen();
        head(d);
        assertEquals(3, ((ExpandableListView) d.findViewById(R.id.ex_list)).getExpandableListAdapter().getGroupCount());
        assertEquals("已完成 1/3 章", text(d, R.id.tv_show_completed_chapter).getText().toString());
        assertEquals("01 1.1 办公软件进阶 100% *|02 1.2 数据整理 0%|03 第二章 信息安全常识 0%|", rows(d, 1, 3));
        CourseBean never = course(3);
        // Even with no last chapter and no network, the rows must come out the same, with the
        // first chapter still marked.
        never.last_chapter = null;
        network(-1);
        assertEquals("01 1.1 办公软件进阶 100% *|02 1.2 数据整理 0%|03 第二章 信息安全常识 0%|", rows(detail(never), 1, 3));
    }

    @Test
    public void choosingACourse() throws Exception {
        login("zhangsan", "123456");
        // Course 4 is one that the user has not chosen.
        DetailActivity d = detail(course(4));
        assertEquals("选课", text(d, R.id.tv_right).getText().toString());
        row(d, 1).performClick();
        // Directory rows refuse to open until the course is chosen.
        assertEquals("请先参加课程！", toast());
        click(d, R.id.tv_right);
        assertEquals("选课后请在年底前完成学习。", dialogClick(R.id.tv_dialog_ok));
        // Choosing stores the course locally, which ends the wait.
        waitFor(() -> DatabaseManage.getInstance().getCourse(4) != null);
        assertEquals("选课成功", toast());
        assertEquals("评价", text(d, R.id.tv_right).getText().toString());
        idle(300);
        // After choosing, the directory appears with its only item selected.
        assertEquals("01 第一章 沟通|1 1.1 倾听与表达 *|", rows(d, 1, 2));
        click(d, R.id.tv_right);
        // Once the course is chosen, the same button opens the survey page.
        Intent web = next(d);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("评价", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/device/course_survey.do?user_id=1001&courseid=4"));

        // Choosing course 2 is closed: the screen finishes, the jump_up flag is set and nothing is
        // stored.
        DetailActivity closed = detail(course(2));
        click(closed, R.id.tv_right);
        dialogClick(R.id.tv_dialog_ok);
        waitFor(closed::isFinishing);
        assertEquals("选课已结束", toast());
        assertTrue(SharedPreUtil.i().get("jump_up", false));
        assertNull(DatabaseManage.getInstance().getCourse(2));

        CourseBean missing = course(4);
        // An unknown id gets an error reply; the screen stays open and the button keeps its text.
        missing.course_id = 99;
        DetailActivity error = detail(missing);
        click(error, R.id.tv_right);
        dialogClick(R.id.tv_dialog_ok);
        waitFor(() -> "课程不存在".equals(toast()));
        assertFalse(error.isFinishing());
        assertEquals("选课", text(error, R.id.tv_right).getText().toString());
    }

    static void study(CourseBean c, String sco, int index, int seconds, int duration) {
        // Writes one study record with the seconds studied and the item's duration, then saves it.
        // For example, study(c, "3", 3, 30, 90) gives item 3 a 33% progress once synced.
        ScormBean b = new ScormBean();
        b.identifier = sco;
        CourseStudyUtil u = new CourseStudyUtil(c, b, index, false);
        u.addStudyTime(seconds);
        u.addDurationTime(duration);
        u.saveData();
    }

    /** Exceptions that EventBus caught in subscribers. */
    public static class Errors {
        final List<Throwable> list = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            list.add(e.throwable);
        }
    }

    @Test
    public void studySyncUpdatesListDirectoryAndHeaderOnce() throws Exception {
        meta("CHANNEL", "hnzjapp");
        login("zhangsan", "123456");
        ScheduleActivity s = schedule(0);
        RecyclerView list = s.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        TextView done = list.getChildAt(0).findViewById(R.id.tv_htzj_study_progress);
        assertEquals("已完成 1/3 章", done.getText().toString());
        CourseBean c = course(3);
        DetailActivity d = detail(c);
        // Item 2 is studied for its whole 120 s and item 3 for 30 of 90 s, which gives 100% and
        // 33%.
        study(c, "2", 2, 120, 120);
        study(c, "3", 3, 30, 90);
        CourseStudyUtil.sendSyncJson();
        // The second sync must not count the same study again, so the header reads 2/3 and no
        // more.
        CourseStudyUtil.sendSyncJson();
        waitFor(() -> "2".equals(DatabaseManage.getInstance().getCourse(3).chapter_completed));
        idle(300);
        // A synced record's session time is reset to 0.
        assertEquals(0, DatabaseManage.getInstance().getScormStudy("3", 3).session_time);
        assertEquals("已完成 2/3 章", text(d, R.id.tv_show_completed_chapter).getText().toString());
        // The schedule list row opened earlier is updated as well.
        assertEquals("已完成 2/3 章", ((TextView) list.getChildAt(0).findViewById(R.id.tv_htzj_study_progress)).getText().toString());
        assertEquals("01 1.1 办公软件进阶 100% *|02 1.2 数据整理 100%|03 第二章 信息安全常识 33%|", rows(d, 1, 3));
        Errors errors = new Errors();
        Evs.reg(errors);
        detail(c); // registers its directory while the sync's chapter progress is sticky
        // No subscriber threw while the second screen registered.
        assertEquals("[]", errors.list.toString());
        CourseStudyUtil.sendSyncJson();
        idle(300);
        c = course(3);
        // The server's copy reflects the sync in learning_time and in chapter 3's 33.3 progress.
        assertEquals(3, c.learning_time);
        assertEquals(33.3, c.chapters.get(2).progress, 0.01);
    }
}
