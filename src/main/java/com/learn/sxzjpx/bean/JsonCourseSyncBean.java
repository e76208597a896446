/*
 * Response body of a course sync call. It extends the shared JSON base bean. course holds one Data
 * entry per course, with chapter counts, progress, status and per-chapter progress. The chapter
 * entries reuse CourseBean.ChaptersBean.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

public class JsonCourseSyncBean extends JsonBaseBean {

    /**
     * course_id : 1
     * chapter_completed : 16
     * chapter_total : 35
     * progress : 0.0
     * status : 1
     * chapters : [{"id":1,"progress":0},{"id":2,"progress":0},{"id":3,"progress":0},{"id":4,"progress":0},{"id":5,"progress":0},{"id":6,"progress":0},{"id":7,"progress":0},{"id":8,"progress":0},{"id":9,"progress":0},{"id":10,"progress":0},{"id":11,"progress":0},{"id":12,"progress":0},{"id":13,"progress":0},{"id":14,"progress":0},{"id":15,"progress":0},{"id":16,"progress":0},{"id":17,"progress":0}]
     */

    public List<Data> course;

    public class Data {
        public int course_id;//课程ID
        public String chapter_completed;//完成章节数
        public String chapter_total;//总章节数
        /**
         * A float here, while CourseBean.progress is a double, so copying it over widens without
         * loss.
         */
        public float progress;//进度
        public int status;//课程状态
        /**
         * Same chapter type as CourseBean.chapters, so this list can be assigned there directly.
         */
        public List<CourseBean.ChaptersBean> chapters;//分章节数据
    }

}
