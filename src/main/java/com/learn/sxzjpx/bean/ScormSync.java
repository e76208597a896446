/*
 * Sync state of a single SCORM item, keyed by its raw sco_id, held in plain public fields.
 */
package com.learn.sxzjpx.bean;

public class ScormSync {
    public String sco_id;//Scorm未解析前的id
    public int scorm_status;//Scorm状态
    public String last_learn_time;
    public int session_time;
    public int duration;
    public int lesson_location;
    public int learn_times;
    public int sco_index;
}
