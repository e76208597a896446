package com.learn.sxzjpx.bean;

/**
 * 课件条目的本地学习记录
 */
public class ScormStudy {
    public String sco_id;//ScormBean.identifier
    public int course_id;
    public int session_time;//已学习未上报的秒数
    public int duration;//长度 秒
    public int lesson_location;//播放位置 毫秒
    public int scorm_status;//1学习中，2已学完
    public int learn_times;//学习次数
    public int sco_index;//章节序号，从1开始
    public String last_learn_time;//最后学习时间 yyyy-MM-dd HH:mm:ss
}
