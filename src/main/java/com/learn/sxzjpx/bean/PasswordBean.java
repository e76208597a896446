package com.learn.sxzjpx.bean;

/**
 * 修改密码
 */
public class PasswordBean extends JsonBaseBean {
}
