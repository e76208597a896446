/*
 * Response body carrying the year list and the course list, besides status and message.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 课程列表
 */
public class CourseListBean extends JsonBaseBean {
    public List<String> years;
    public List<CourseBean> courses;
}
