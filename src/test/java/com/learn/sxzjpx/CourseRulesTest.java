/*
 * Checks two course rules. The first is how a SCORM manifest is parsed into a tree of groups and
 * items. The second is how playback moves on to the next directory item when one ends offline,
 * skipping items with no local copy.
 */
package com.learn.sxzjpx;

import static org.junit.Assert.*;

import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DetailActivity;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.view.MkPlayerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CourseRulesTest extends CourseCase {

    @Test
    public void manifestGivesGroupsChildrenAndResourceHrefs() throws Exception {
        // The manifest lists its resources in reverse order and pads one title with spaces, so it
        // tests both matching by identifierref and trimming.
        File f = new File(app.getCacheDir(), "imsmanifest.xml");
        Files.write(f.toPath(), ("<manifest><organizations><organization identifier='O'><title>课</title>"
                + "<item identifier='G'><title>组</title><item identifier='A' identifierref='RA'><title> 甲 </title></item>"
                + "<item identifier='B' identifierref='RB'><title>乙</title></item></item>"
                + "<item identifier='C' identifierref='RC'><title>丙</title></item></organization></organizations>"
                + "<resources><resource identifier='RC' href='c/bq.mp4'/><resource identifier='RB' href='b/bq.mp4'/>"
                + "<resource identifier='RA' href='a/bq.mp4'/></resources></manifest>").getBytes("UTF-8"));
        ScormBean root = new ParseUtil().parseCourseManifestList(f.getPath());
        assertEquals("课", root.title);
        assertEquals(2, root.childList.size());
        ScormBean g = root.childList.get(0), c = root.childList.get(1);
        assertEquals("组", g.title);
        assertNull(g.href);
        assertEquals("甲 A RA a/bq.mp4", g.childList.get(0).title + " " + g.childList.get(0).identifier + " " + g.childList.get(0).identifierref + " " + g.childList.get(0).href);
        assertEquals("b/bq.mp4", g.childList.get(1).href);
        // A top-level item that has a resource is a leaf with an empty child list, not a null one.
        assertEquals("丙 c/bq.mp4 0", c.title + " " + c.href + " " + c.childList.size());
    }

    @Test
    public void nextItemStepsPastWhatCannotPlayOffline() throws Exception {
        meta("IsAddFace", false);
        login("zhangsan", "123456");
        DetailActivity d = chosen();
        // Only the first child of group 0 and the childless group 1 get local files; item I2 has
        // none.
        String first = cache(0, 0), last = cache(1, -1);
        // Row 2 is the first child under the group on row 1.
        row(d, 2).performClick();
        MkPlayerView p = d.findViewById(R.id.player);
        waitFor(() -> p.isPlayer() && p.getPlayPath().equals(first));
        network(-1);
        // Seeking to 59500 of the 60000 ms ends the item while offline, so the player must skip I2
        // and play the last item.
        seek(d, 59500);
        waitFor(() -> p.isPlayer() && p.getPlayPath().equals(last));
        assertEquals("1/2", studied("I1"));
        assertEquals("3/1", studied("I3"));
        // I2 was never played, so it has no study record.
        assertNull(DatabaseManage.getInstance().getScormStudy("I2", 3));
    }
}
