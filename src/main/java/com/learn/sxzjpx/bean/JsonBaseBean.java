/*
 * Status and message fields that the response beans inherit.
 */
package com.learn.sxzjpx.bean;

/**
 * 接口返回基类
 */
public class JsonBaseBean {
    public int status;//1成功，0失败
    public String message;
}
