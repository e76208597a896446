/*
 * Response body listing the available years, besides status and message.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 年份列表
 */
public class YearsBean extends JsonBaseBean {
    public List<String> years;
}
