/*
 * Keeps the study record of one course item while it plays and reports unsent records to the
 * server. The constructor loads the item's record from the database or creates one; the player
 * then adds watched seconds, duration, position and completion, and saveData merges the pending
 * seconds into the stored session_time and saves. The static sendSyncJson batches every unsent
 * record, grouped by course, into one encrypted request; on success the sent seconds are
 * subtracted in the database and the returned course progress is stored and posted as a sticky
 * EvsChapterNum event. A static flag keeps only one report in flight.
 */
package com.learn.sxzjpx.utils;

import com.learn.sxzjpx.HttpUrl;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.JsonCourseSyncBean;
import com.learn.sxzjpx.bean.NetResultBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 一个课件条目的学习记录，以及学习记录的上报
 */
public class CourseStudyUtil {
    /**
     * Set before the request and cleared in both callbacks, so a call while a report is pending
     * returns at once.
     */
    private static boolean sending;//上报请求进行中
    private final ScormStudy study;
    private final boolean isShowLastChapter;
    /**
     * Pending seconds, added to the stored total and reset by saveData.
     */
    private int studyTime;//未存入数据库的学习秒数

    public CourseStudyUtil(CourseBean courseBean, ScormBean scormBean, int chapterIndex, boolean isShowLastChapter) {
        this.isShowLastChapter = isShowLastChapter;
        ScormStudy s = DatabaseManage.getInstance().getScormStudy(scormBean.identifier, courseBean.course_id);
        if (s == null) {
            s = new ScormStudy();
            s.sco_id = scormBean.identifier;
            s.course_id = courseBean.course_id;
            // A new record starts at status 1; studyFinish sets it to 2.
            s.scorm_status = 1;
        }
        s.sco_index = chapterIndex;
        // Each construction counts as one more learning session, saved with the next saveData.
        s.learn_times++;
        study = s;
    }

    public void addStudyTime(int seconds) {
        studyTime += seconds;
    }

    public void addDurationTime(int seconds) {
        // Replaces rather than adds: the value is the full length in seconds.
        study.duration = seconds;
    }

    public void setStudyPlayDuration(int ms) {
        // Milliseconds to whole seconds, e.g. 125400 gives 125.
        study.duration = ms / 1000;
    }

    public void setStudyPlayLocation(int ms) {
        // Kept in milliseconds, unlike duration.
        study.lesson_location = ms;
    }

    public int getStudyPlayLocation() {
        // A finished item restarts at 0 unless the last-chapter option is on.
        return !isShowLastChapter && study.scorm_status == 2 ? 0 : study.lesson_location;
    }

    public void studyFinish() {
        study.scorm_status = 2;
    }

    /**
     * session_time is read back from the database, where a finished sync may have taken sent time off.
     */
    public void saveData() {
        DatabaseManage db = DatabaseManage.getInstance();
        ScormStudy old = db.getScormStudy(study.sco_id, study.course_id);
        // E.g. the database holds 40 after a sync and 20 are pending, so 60 is saved; adding to
        // the in-memory value would count the sent seconds again.
        study.session_time = (old == null ? 0 : old.session_time) + studyTime;
        studyTime = 0;
        // This local time text is what the report later sends as last_learn_time.
        study.last_learn_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        db.saveScormStudy(study);
    }

    /**
     * 上报未上报的学习时间；成功后减去已上报的秒数，并更新课程进度
     */
    public static void sendSyncJson() {
        if (sending) {
            return;
        }
        final List<ScormStudy> list = DatabaseManage.getInstance().getUnsentScormStudy();
        if (list.isEmpty()) {
            return;
        }
        // The linked map keeps courses in the order first met in the list.
        Map<Integer, List<Map<String, Object>>> courses = new LinkedHashMap<>();
        for (ScormStudy s : list) {
            List<Map<String, Object>> scorm = courses.get(s.course_id);
            if (scorm == null) {
                scorm = new ArrayList<>();
                courses.put(s.course_id, scorm);
            }
            Map<String, Object> m = new HashMap<>();
            m.put("sco_id", s.sco_id);
            m.put("scorm_status", s.scorm_status);
            m.put("last_learn_time", s.last_learn_time);
            m.put("session_time", s.session_time);
            m.put("duration", s.duration);
            m.put("lesson_location", s.lesson_location);
            m.put("learn_times", s.learn_times);
            m.put("sco_index", s.sco_index);
            scorm.add(m);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<Integer, List<Map<String, Object>>> e : courses.entrySet()) {
            Map<String, Object> course = new HashMap<>();
            course.put("course_id", e.getKey());
            course.put("scorm", e.getValue());
            data.add(course);
        }
        Map<String, Object> map = RequestParamsFactory.getCurrencyData();
        map.put("data", data);
        // Set only after the empty-list return, so a call with nothing to send never blocks later
        // ones.
        sending = true;
        NetXutils.instance().postX(HttpUrl.CODE_STUDY_SYNC, RequestParamsFactory.createrParams(HttpUrl.URL_STUDY_SYNC, RequestParamsFactory.EncryptJsonStr(map)), new NetXutils.NetCallBack() {
            @Override
            public void onNetSuccess(NetResultBean.Result result) {
                sending = false;
                DatabaseManage db = DatabaseManage.getInstance();
                for (ScormStudy s : list) {
                    // Subtracts what each record held when it was sent, taken from the captured
                    // list, so seconds saved since then stay for the next report.
                    db.subtractSessionTime(s, s.session_time);
                }
                JsonCourseSyncBean bean = GsonUtils.gson().fromJson(result.resultString, JsonCourseSyncBean.class);
                if (bean == null || bean.course == null) {
                    return;
                }
                // Only courses stored locally are updated, but the event is posted for every
                // course in the reply.
                for (JsonCourseSyncBean.Data d : bean.course) {
                    CourseBean c = db.getCourse(d.course_id);
                    if (c != null) {
                        c.progress = d.progress;
                        c.status = d.status;
                        c.chapter_total = d.chapter_total;
                        c.chapter_completed = d.chapter_completed;
                        // A reply without chapters keeps the stored ones.
                        if (d.chapters != null) {
                            c.chapters = d.chapters;
                        }
                        db.saveCourse(c);
                    }
                    // Sticky, so a screen subscribing later still receives the latest counts.
                    Evs.a.postSticky(new IEventBus.EvsChapterNum(d.chapter_total, d.chapter_completed, d.course_id, d.chapters));
                }
            }

            @Override
            public void onNetError(NetResultBean.ResultError resultError) {
                // On failure the records stay unsent and the next call sends them again.
                sending = false;
            }
        });
    }
}
