/*
 * Central table of the server endpoints and request codes the client uses. Every endpoint string
 * is built by appending a path under "/device/" to the single base address, so changing URL_HTTP
 * moves all of them together. The integer codes run from 1 to 19 and give each kind of request its
 * own tag. Most codes pair with an endpoint of the same name, but CODE_DOWNLOAD_IMSMANIFEST and
 * CODE_FIRST_COURSE_YEAR have no URL of their own here.
 */
package com.learn.sxzjpx;

public class HttpUrl {

    /**
     * Scheme and host with no trailing slash. Each path below starts with a slash, so the two join
     * cleanly, e.g. URL_HTTP + "/device/login.do".
     */
    public static final String URL_HTTP="https://www.training-site.example";


    public static final String URL_VERSION= URL_HTTP+"/device/version_check.do";
    public static final String URL_LOGIN= URL_HTTP+"/device/login.do";
    public static final String URL_REGISTER= URL_HTTP+"/device/register.do";
    public static final String URL_PASSWORD= URL_HTTP+"/device/change_password.do";
    public static final String URL_DATETIME= URL_HTTP+"/device/datetime.do";
    public static final String URL_USER_STATUS= URL_HTTP+"/device/user_status.do";
    public static final String URL_RECOMMEND= URL_HTTP+"/device/recommend.do";
    public static final String URL_COURSE_YEAR= URL_HTTP+"/device/course!year.do";
    public static final String URL_COURSE_PAYMENT= URL_HTTP+"/device/course_payment.do";
    public static final String URL_COURSE_SURVEY= URL_HTTP+"/device/course_survey.do";
    public static final String URL_COURSE_ELECTIVE= URL_HTTP+"/device/course!elective.do";
    public static final String URL_STUDY_SYNC= URL_HTTP+"/device/study_sync.do";
    public static final String URL_USER_COURSE= URL_HTTP+"/device/user_course.do";
    public static final String URL_EXCEPTION= URL_HTTP+"/device/exception!push.do";
    public static final String URL_USER_RECORD= URL_HTTP+"/device/user_record.do";
    public static final String URL_USER_RECORD_YEAR= URL_HTTP+"/device/user_record_year.do";
    public static final String URL_FACE_SETED= URL_HTTP+"/device/face_seted.do";
    public static final String URL_FACE_SETUP= URL_HTTP+"/device/face_setup.do";
    public static final String URL_FACE_MATCH= URL_HTTP+"/device/face_match.do";
    public static final String URL_USER_COURSE_STUDY= URL_HTTP+"/device/user_course_study.do";
    public static final String URL_USER_COURSE_CHECK= URL_HTTP+"/device/user_course_check.do";
    public static final String URL_USER_EXAM= URL_HTTP+"/device/user_exam.do";
    public static final String URL_WX_LOGIN= URL_HTTP+"/device/wx_login.do";
    /**
     * Follows the same pattern despite its lowercase name, and pairs with code_course_play (19).
     */
    public static final String course_play= URL_HTTP+"/device/course!play.do";

    /**
     * Full address on a separate host, so it is not derived from URL_HTTP and does not move when
     * the base changes.
     */
    public static final String URL_APK = "https://cdn.download-site.example/apk/hn.apk";

    /**
     * Values run from 1 to 19 with no repeats, so a new code that takes 20 keeps them distinct.
     */
    public static final int CODE_LOGIN=1;
    public static final int CODE_VERSION=2;
    public static final int CODE_PASSWORD=3;
    public static final int CODE_USER_STATUS=4;
    public static final int CODE_DATETIME=5;
    public static final int CODE_RECOMMEND=6;
    public static final int CODE_COURSE_YEAR=7;
    public static final int CODE_COURSE_ELECTIVE=8;
    public static final int CODE_STUDY_SYNC=9;
    public static final int CODE_USER_COURSE=10;
    public static final int CODE_EXCEPTION=11;
    public static final int CODE_DOWNLOAD_IMSMANIFEST=12;
    public static final int CODE_FIRST_COURSE_YEAR=13;
    public static final int CODE_USER_RECORD_YEAR=14;
    public static final int CODE_FACE_SETUP=15;
    public static final int CODE_FACE_MATCH=16;
    public static final int CODE_FACE_SETED=17;
    public static final int CODE_WX_LOGIN=18;
    public static final int code_course_play=19;

}
