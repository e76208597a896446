/*
 * Keeps the app's local SQLite store in three tables: courses stored as JSON, study records per
 * item, and download records. Every read goes through query and every insert through replace, and
 * both add the logged-in user's id, so each user reads and overwrites only their own rows. The
 * direct update and delete statements bind user_id themselves. Inserts use REPLACE on each table's
 * composite primary key, so saving an existing key overwrites that row. The private mappers turn
 * cursor rows into beans and close the cursor in finally, even when mapping throws.
 */
package com.learn.sxzjpx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.utils.GsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地数据库（全应用共用，属于用户的行带 user_id）
 */
public class DatabaseManage extends SQLiteOpenHelper {
    /**
     * The column order here fixes the cursor indexes that studies reads, and DOWNLOAD does the
     * same for downloads; change them together.
     */
    private static final String STUDY = "sco_id,course_id,session_time,duration,lesson_location,scorm_status,learn_times,sco_index,last_learn_time";
    private static final String DOWNLOAD = "targ_id,course_no,url,file_path,status,current_size,total_size";
    private static DatabaseManage instance;
    private final Context context;

    private DatabaseManage(Context context) {
        // Version 1 with an empty onUpgrade: a schema change needs a higher version and upgrade
        // code, or existing databases keep the old tables.
        super(context, "sxzjpx.db", null, 1);
        this.context = context;
    }

    /**
     * A new Application (as in each Robolectric test) gets its own helper.
     */
    public static synchronized DatabaseManage getInstance() {
        Context c = MyApplication.getContext();
        if (instance == null || instance.context != c) {
            instance = new DatabaseManage(c);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The course key is (course_id, user_id); course_no is not unique here.
        db.execSQL("CREATE TABLE course(course_id INTEGER, user_id TEXT, course_no TEXT, progress REAL, json TEXT, PRIMARY KEY(course_id, user_id))");
        db.execSQL("CREATE TABLE scorm_study(sco_id TEXT, course_id INTEGER, session_time INTEGER, duration INTEGER, lesson_location INTEGER, scorm_status INTEGER,"
                + " learn_times INTEGER, sco_index INTEGER, last_learn_time TEXT, user_id TEXT, PRIMARY KEY(sco_id, course_id, user_id))");
        db.execSQL("CREATE TABLE download(targ_id TEXT, course_no TEXT, url TEXT, file_path TEXT, status INTEGER, current_size INTEGER, total_size INTEGER,"
                + " user_id TEXT, PRIMARY KEY(targ_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SELECT cols FROM table WHERE user_id=? AND where; the current user's id is bound first.
     */
    private Cursor query(String cols, String table, String where, String... args) {
        // The user id goes at index 0 to fill the first placeholder, user_id=?, ahead of the
        // caller's; e.g. query("json", "course", "course_id=?", "7") runs SELECT json FROM course
        // WHERE user_id=? AND course_id=? with [userId, "7"].
        String[] a = new String[args.length + 1];
        a[0] = MyApplication.getLoginUserId();
        System.arraycopy(args, 0, a, 1, args.length);
        // The where text is concatenated as given, so callers can append ORDER BY and LIMIT after
        // their conditions, as getLastStudyScorm does.
        return getReadableDatabase().rawQuery("SELECT " + cols + " FROM " + table + " WHERE user_id=? AND " + where, a);
    }

    private void replace(String table, ContentValues v) {
        v.put("user_id", MyApplication.getLoginUserId());
        // REPLACE deletes any row with the same primary key and inserts the new one, so columns
        // left out of v are not carried over from the old row.
        getWritableDatabase().replace(table, null, v);
    }

    //--------------------课程---------------------------

    public void saveCourse(CourseBean courseBean) {
        ArrayList<ScormBean> list = courseBean.scormBeanList;
        // The item list is nulled so the JSON holds no items, then restored so the caller's object
        // keeps it; courses read back therefore carry no item list from the database.
        courseBean.scormBeanList = null;//不存储
        ContentValues v = new ContentValues();
        v.put("course_id", courseBean.course_id);
        v.put("course_no", courseBean.course_no);
        v.put("progress", courseBean.progress);
        v.put("json", GsonUtils.gson().toJson(courseBean));
        courseBean.scormBeanList = list;
        replace("course", v);
    }

    public void uploadCourseAll(List<CourseBean> list) {
        for (CourseBean courseBean : list) {
            saveCourse(courseBean);
        }
    }

    public List<CourseBean> getCourseList(int course_id) {
        // course_id plus the user id form the whole key, so this list has at most one element.
        return courses("course_id=?", String.valueOf(course_id));
    }

    public CourseBean getCourse(int course_id) {
        List<CourseBean> list = getCourseList(course_id);
        return list.isEmpty() ? null : list.get(0);
    }

    public CourseBean getCourseNo(String course_no) {
        List<CourseBean> list = courses("course_no=?", course_no);
        // Several rows may share a course_no; the first row SQLite returns is used, in no defined
        // order.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<CourseBean> courses(String where, String arg) {
        List<CourseBean> list = new ArrayList<>();
        Cursor c = query("json", "course", where, arg);
        try {
            while (c.moveToNext()) {
                list.add(GsonUtils.gson().fromJson(c.getString(0), CourseBean.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public double getCourseProgress(int course_id) {
        Cursor c = query("progress", "course", "course_id=?", String.valueOf(course_id));
        try {
            // Returns 0 when this user has no row for the course, the same as a stored progress of
            // zero.
            return c.moveToNext() ? c.getDouble(0) : 0;
        } finally {
            c.close();
        }
    }

    //--------------------学习记录---------------------------

    public void saveScormStudy(ScormStudy s) {
        ContentValues v = new ContentValues();
        v.put("sco_id", s.sco_id);
        v.put("course_id", s.course_id);
        v.put("session_time", s.session_time);
        v.put("duration", s.duration);
        v.put("lesson_location", s.lesson_location);
        v.put("scorm_status", s.scorm_status);
        v.put("learn_times", s.learn_times);
        v.put("sco_index", s.sco_index);
        v.put("last_learn_time", s.last_learn_time);
        replace("scorm_study", v);
    }

    public ScormStudy getScormStudy(String sco_id, int course_id) {
        List<ScormStudy> list = studies("sco_id=? AND course_id=?", sco_id, String.valueOf(course_id));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 最后学习的条目
     */
    public ScormStudy getLastStudyScorm(int course_id) {
        // The yyyy-MM-dd HH:mm:ss text sorts in time order as a string; ties go to the higher
        // rowid, which a REPLACE gives the most recently saved row.
        List<ScormStudy> list = studies("course_id=? ORDER BY last_learn_time DESC, rowid DESC LIMIT 1", String.valueOf(course_id));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 有未上报学习时间的记录
     */
    public List<ScormStudy> getUnsentScormStudy() {
        return studies("session_time>0");
    }

    /**
     * Takes the reported seconds off the record; time added meanwhile stays.
     */
    public void subtractSessionTime(ScormStudy s, int seconds) {
        // Subtracting in SQL keeps seconds saved after s was read; e.g. reporting 30 while the row
        // grew from 30 to 45 leaves 15.
        getWritableDatabase().execSQL("UPDATE scorm_study SET session_time=session_time-? WHERE sco_id=? AND course_id=? AND user_id=?",
                new Object[]{seconds, s.sco_id, s.course_id, MyApplication.getLoginUserId()});
    }

    private List<ScormStudy> studies(String where, String... args) {
        List<ScormStudy> list = new ArrayList<>();
        Cursor c = query(STUDY, "scorm_study", where, args);
        try {
            while (c.moveToNext()) {
                ScormStudy s = new ScormStudy();
                s.sco_id = c.getString(0);
                s.course_id = c.getInt(1);
                s.session_time = c.getInt(2);
                s.duration = c.getInt(3);
                s.lesson_location = c.getInt(4);
                s.scorm_status = c.getInt(5);
                s.learn_times = c.getInt(6);
                s.sco_index = c.getInt(7);
                s.last_learn_time = c.getString(8);
                list.add(s);
            }
        } finally {
            c.close();
        }
        return list;
    }

    //--------------------下载---------------------------

    public void saveDownloadInfo(DownloadInfo info) {
        ContentValues v = new ContentValues();
        v.put("targ_id", info.targ_id);
        v.put("course_no", info.course_no);
        v.put("url", info.url);
        v.put("file_path", info.file_path);
        v.put("status", info.status);
        v.put("current_size", info.current_size);
        v.put("total_size", info.total_size);
        replace("download", v);
    }

    public DownloadInfo getDownloadInfo(String targ_id) {
        List<DownloadInfo> list = downloads("targ_id=?", targ_id);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * finished: status 5 (finished), else every other status; grouped by course_no.
     */
    public LinkedHashMap<String, ArrayList<DownloadInfo>> getDownloadFinish(boolean finished) {
        LinkedHashMap<String, ArrayList<DownloadInfo>> map = new LinkedHashMap<>();
        // "5" is STATUS_FINISH bound as text; the INTEGER column's affinity makes SQLite compare
        // it as a number. Ordering by rowid makes the LinkedHashMap list courses in the order of
        // their earliest stored row.
        for (DownloadInfo info : downloads((finished ? "status=?" : "status<>?") + " ORDER BY rowid", "5")) {
            ArrayList<DownloadInfo> list = map.get(info.course_no);
            if (list == null) {
                list = new ArrayList<>();
                map.put(info.course_no, list);
            }
            list.add(info);
        }
        return map;
    }

    public void deleteDownloadScorm(String targ_id) {
        // Only this user's row is removed; nothing here touches the file on disk.
        getWritableDatabase().delete("download", "targ_id=? AND user_id=?", new String[]{targ_id, MyApplication.getLoginUserId()});
    }

    public int getGroupIdToDownloadFinishCount(String course_no) {
        // Counts the finished rows by loading them all and taking the list size.
        return downloads("course_no=? AND status=?", course_no, "5").size();
    }

    private List<DownloadInfo> downloads(String where, String... args) {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor c = query(DOWNLOAD, "download", where, args);
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.targ_id = c.getString(0);
                info.course_no = c.getString(1);
                info.url = c.getString(2);
                info.file_path = c.getString(3);
                info.status = c.getInt(4);
                // Sizes are read as long because files may exceed the int range.
                info.current_size = c.getLong(5);
                info.total_size = c.getLong(6);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
