/*
 * Tree node whose childList starts empty rather than null, so callers can size and iterate it
 * directly.
 */
package com.learn.sxzjpx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程包目录节点（imsmanifest.xml 的 item）
 */
public class ScormBean implements Serializable {
    public String title;
    public String identifier;
    public String identifierref;
    public String href;
    public ArrayList<ScormBean> childList = new ArrayList<>();
}
