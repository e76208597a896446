package com.learn.sxzjpx.bean;

/**
 * check_status 2 marks a failed face check and is distinct from 0, never verified.
 */
public class StudyStatusBean extends JsonBaseBean {


    /**
     * check_status : 0 0未认证，1已认证, 2人脸失败
     * token :
     */

    public int check_status;
    public String token;

}
