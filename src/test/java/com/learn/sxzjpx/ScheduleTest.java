/*
 * Checks the course list shown per year and per study state: state 0 lists unfinished courses and
 * 1 finished ones, each year being a tab. It reads the first row's cells, opens the detail screen
 * from a row, and checks that the hint view appears when a year has no courses, when the network
 * is off, or when the user has none.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.ui.activity.ScheduleActivity;
import com.learn.sxzjpx.utils.SharedPreUtil;

import org.junit.Test;

public class ScheduleTest extends CourseCase {

    /**
     * Reads a TextView in the first row; callers first wait until that row exists.
     */
    static String cell(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void myCoursesByYearAndState() throws Exception {
        login("zhangsan", "123456");
        ScheduleActivity a = schedule(0);
        TabLayout tabs = a.findViewById(R.id.tl_top_indicator);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> tabs.getTabCount() == 2 && list.getChildCount() == 1);
        assertEquals("课程", text(a, R.id.tv_navigation).getText().toString());
        assertEquals("2026年", tabs.getTabAt(0).getText());
        assertEquals("2025年", tabs.getTabAt(1).getText());
        assertEquals("数字化技能提升", cell(list, R.id.tv_CourseName));
        assertEquals("学时：50", cell(list, R.id.tv_period));
        assertEquals("已学：1分钟", cell(list, R.id.tv_hours));
        // The unfinished course shows 33.3% progress, while the finished one shows 100%.
        assertEquals("33.3%", cell(list, R.id.tv_progress1));
        assertFalse(shown(a.findViewById(R.id.rl_hint_view)));
        list.getChildAt(0).performClick();
        Intent detail = next(a);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's CourseBean goes to DetailActivity, with course id 3.
        assertEquals(3, ((CourseBean) detail.getSerializableExtra("course")).course_id);
        tabs.getTabAt(1).select();
        idle(300);
        // 2025 has no unfinished course, so the hint replaces the list.
        assertTrue(shown(a.findViewById(R.id.rl_hint_view)));

        ScheduleActivity f = schedule(1);
        TabLayout ftabs = f.findViewById(R.id.tl_top_indicator);
        RecyclerView flist = f.findViewById(R.id.recyclerView);
        waitFor(() -> ftabs.getTabCount() == 2);
        // In the finished list, 2026 is empty and only 2025 has a course.
        assertTrue(shown(f.findViewById(R.id.rl_hint_view)));
        ftabs.getTabAt(1).select();
        waitFor(() -> flist.getChildCount() == 1);
        assertEquals("职业道德与法律法规", cell(flist, R.id.tv_CourseName));
        assertEquals("100%", cell(flist, R.id.tv_progress1));
        assertFalse(shown(f.findViewById(R.id.rl_hint_view)));

        network(-1);
        a = schedule(0);
        assertTrue(shown(a.findViewById(R.id.rl_hint_view)));
        // Offline, the hint shows the error_network text instead of an empty list.
        assertEquals(a.getString(R.string.error_network), text(a, R.id.tv_hint).getText().toString());

        network(1);
        SharedPreUtil.i().put("user_info", "");
        login("lisi", "654321");
        ScheduleActivity l = schedule(1);
        // lisi has a single year tab and no finished course in it.
        waitFor(() -> ((TabLayout) l.findViewById(R.id.tl_top_indicator)).getTabCount() == 1);
        assertTrue(shown(l.findViewById(R.id.rl_hint_view)));
    }
}
