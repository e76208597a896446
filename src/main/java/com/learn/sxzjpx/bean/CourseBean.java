/*
 * Holds one course as a Serializable record that xUtils maps to the user_course table. The fields
 * fall into three groups: basic course info, study state, and chapter data. Only the raw
 * scorm_data string is stored; scormBeanList is marked @Transient and stays out of the table.
 * toString prints every field for logging. ChaptersBean is a non-static inner class, so each
 * chapter instance is bound to an enclosing CourseBean.
 */
package com.learn.sxzjpx.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程对象
 */
@Table(name = "user_course")
public class CourseBean implements Serializable {

    /**
     * Primary key of the local table row, separate from course_id.
     */
    @Id
    public int _id;//数据库索引

    //--------------------基本信息---------------------------
    public int course_id;//课程ID
    public String course_no;//课程编号
    public String course_name;//课程名称
    public String course_introduction;//课程介绍
    public String courseware_url;//课件地址
    public String logo;//课程LOGO
    public int course_type;//课程类型，1必修，2选修
    /**
     * period and learning_time are both in minutes, so they can be compared directly: 30 learned
     * out of 60 is half the course time.
     */
    public int period;//学时分钟数
    public int learning_time;//已学习时间（分钟）
    public String create_time;//创建时间
    public String elective_message;//选课留言
    public int is_elective;//是否可以选课，0不可以选课，1可以选课
    public String elective_time;//选课有效期

    //--------------------学习情况-----------------------------
    public double progress;//课程进度 0.0——1.0
    public int status;//课程学习状态 0未学习，1已学习，2已学完，3补考
    public String last_study_time;//最后学习时间
    /**
     * This string is what gets persisted for SCORM state, because the parsed list below is
     * excluded from the table.
     */
    public String scorm_data;//scorm 状态
    /**
     * Not stored by xUtils, so a CourseBean read back from the database has this list only if code
     * sets it again.
     */
    @Transient
    public ArrayList<ScormBean> scormBeanList;//排序好的课程包（课程类型为3时有效）
    /**
     * Defaults to 1 (high definition) unless the data sets another value.
     */
    public int definition = 1;//课程清晰度，1为高清
    /**
     * Defaults to 1 (AICC/CMI) when no standard is provided.
     */
    public int courseware_type_mobile = 1;//课程课件编码标准：1-AICC/CMI、2-SCORM1.2、3-SCORM2004

    //--------------------其他信息---------------------------
    public String chapter_total;//总章节数
    /**
     * Like chapter_total, this is a String, so any arithmetic on the counts needs parsing first.
     */
    public String chapter_completed;//完成章节数
    public List<ChaptersBean> chapters;//章节

    /**
     * Stored as a String even though it holds a chapter_sort value.
     */
    public String last_chapter;//最后学习的章节ID(chapter_sort)
    public String last_position;//最后学习的任务ID（scorm_id）


    /**
     * Lists are printed through their own toString; ChaptersBean does not override toString, so
     * each chapter shows as its class name and hash.
     */
    @Override
    public String toString() {
        return "CourseBean{" +
                "_id=" + _id +
                ", course_id=" + course_id +
                ", course_no='" + course_no + '\'' +
                ", course_name='" + course_name + '\'' +
                ", course_introduction='" + course_introduction + '\'' +
                ", courseware_url='" + courseware_url + '\'' +
                ", logo='" + logo + '\'' +
                ", course_type=" + course_type +
                ", period=" + period +
                ", learning_time=" + learning_time +
                ", create_time='" + create_time + '\'' +
                ", elective_message='" + elective_message + '\'' +
                ", is_elective=" + is_elective +
                ", elective_time='" + elective_time + '\'' +
                ", progress=" + progress +
                ", status=" + status +
                ", last_study_time='" + last_study_time + '\'' +
                ", scorm_data='" + scorm_data + '\'' +
                ", scormBeanList=" + scormBeanList +
                ", definition=" + definition +
                ", courseware_type_mobile=" + courseware_type_mobile +
                ", chapter_total='" + chapter_total + '\'' +
                ", chapter_completed='" + chapter_completed + '\'' +
                ", chapters=" + chapters +
                ", last_chapter=" + last_chapter +
                ", last_position='" + last_position + '\'' +
                '}';
    }

    /**
     * Being inner and non-static, it can only be created with an outer instance (courseBean.new
     * ChaptersBean()). Serializing it also serializes the enclosing CourseBean through the
     * implicit outer reference.
     */
    public class ChaptersBean implements Serializable {
        public int id;//ID
        public String name;//名字
        /**
         * Chapter duration is counted in seconds, while the course-level period is in minutes.
         */
        public int duration;//长度 秒
        public String url;//路径
        public double progress;//学习进度 0.0—1.0
    }

}
