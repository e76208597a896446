/*
 * Builds xUtils RequestParams for each server call. Every request starts from the same timeouts,
 * gets one of the HttpUrl endpoints, and carries its data as a single form field named "param".
 * That data begins as a map, usually seeded with the logged-in user's id, gains request-specific
 * keys, and is turned into JSON and encrypted through AesUtil before being attached. The manifest
 * download differs: it fetches a file into the course folder instead of posting data.
 */
package com.learn.sxzjpx;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

public class RequestParamsFactory {




    /**
     * 基本配置参数
     * @return
     */
    public static RequestParams baseRequestParams(){
        // 30 seconds to connect and 30 seconds to read, both given in milliseconds; cached
        // responses are reused for up to 5000 ms.
        RequestParams params = new RequestParams();
        params.setConnectTimeout(30000);
        params.setReadTimeout(30 * 1000);
        params.setCacheMaxAge(5000);
        return params;
    }
    /**
     * 封装 Params Json
     */
    public static String EncryptJsonStr(Map<String, Object> map) {
        // The map goes through AesUtil.valueJson first and the result through AesUtil.encrypt, so
        // only the encrypted text is sent.
        return AesUtil.encrypt(AesUtil.valueJson(map));
    }
    public static Map<String, Object> getCurrencyData() {
        // Builds a new map on each call, so callers can add keys without affecting other requests.
        // user_id is "" when no user is stored.
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("user_id", MyApplication.getLoginUserId());
        return paramData;
    }


    /**
     * A plain request with no "param" field.
     */
    public static RequestParams createUrlParams(String url) {
        RequestParams params = baseRequestParams();
        params.setUri(url);
        return params;
    }
    public static RequestParams createrParams(String url,String  json) {
        RequestParams params = baseRequestParams();
        params.setUri(url);
        // The server gets all of the request's data in this one field; callers pass the already
        // encrypted string.
        params.addParameter("param", json);
        return params;
    }

    public static RequestParams downloadImsmanifest(CourseBean cb) {
        RequestParams params = baseRequestParams();
        String  name="/imsmanifest.xml";
        params.setUri(cb.courseware_url+name);
        // Resume and rename are off, so the file always lands at exactly this path rather than
        // under a new name, and each download starts from the beginning.
        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(MyApplication.getDownloadCourseDir(cb.course_no).getAbsolutePath()+name);
        return params;
    }




    public static RequestParams getChangePassword(String old_password,String new_password) {
        // Both passwords go into the map as given, next to user_id, before the whole map is
        // encrypted.
        Map<String, Object> paramData = getCurrencyData();
        paramData.put("old_password",old_password);
        paramData.put("new_password",new_password);
        return RequestParamsFactory.createrParams(HttpUrl.URL_PASSWORD,EncryptJsonStr(paramData));
    }

    public static RequestParams getLogin(String username,String password,String openId) {
        // Starts from an empty map rather than getCurrencyData, so no user_id is sent with the
        // login.
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("username",username);
        paramData.put("password",password);
        paramData.put("openid",openId);
        return RequestParamsFactory.createrParams(HttpUrl.URL_LOGIN,EncryptJsonStr(paramData));
    }
    /**
     * Overload for WeChat login: it sends only the code, and to URL_WX_LOGIN rather than
     * URL_LOGIN.
     */
    public static RequestParams getLogin(String code) {
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("code",code);
        return RequestParamsFactory.createrParams(HttpUrl.URL_WX_LOGIN,EncryptJsonStr(paramData));
    }

    public static RequestParams getRecommend() {
        return RequestParamsFactory.createrParams(HttpUrl.URL_RECOMMEND,EncryptJsonStr(getCurrencyData()));
    }

    public static RequestParams getElectiveCourse(String course_id) {
        Map<String, Object> paramData = getCurrencyData();
        paramData.put("course_id",course_id);
        return RequestParamsFactory.createrParams(HttpUrl.URL_COURSE_ELECTIVE,EncryptJsonStr(paramData));
    }

    public static RequestParams getUserCourse() {
        return RequestParamsFactory.createrParams(HttpUrl.URL_USER_COURSE,EncryptJsonStr(getCurrencyData()));
    }

    public static RequestParams getElectiveCenterCourse(String year,String course_type) {
        Map<String, Object> paramData = getCurrencyData();
        // Both values are passed through as strings, next to user_id.
        paramData.put("year",year);paramData.put("course_type",course_type);
        return RequestParamsFactory.createrParams(HttpUrl.URL_COURSE_YEAR,EncryptJsonStr(paramData));
    }

    public static RequestParams getUserStatus() {
        Map<String, Object> paramData = getCurrencyData();
        // Adds the stored client_id, which is "" when no user is saved.
        paramData.put("client_id",MyApplication.getClientId());
        return RequestParamsFactory.createrParams(HttpUrl.URL_USER_STATUS,EncryptJsonStr(paramData));
    }

    public static RequestParams getVersion() {
        Map<String, Object> paramData = getCurrencyData();
        // Sends the installed version name together with device "2", taken from TYPE_DEVICES.
        String versionName = AppUtils.getAppVersionName(MyApplication.getContext());
        paramData.put("version", versionName);
        paramData.put("device", MyApplication.TYPE_DEVICES + "");
        return RequestParamsFactory.createrParams(HttpUrl.URL_VERSION, EncryptJsonStr(paramData));
    }

    public static RequestParams getException(String exception) {
        // No user_id here; only the exception text and the device type are sent.
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("exception", exception);
        paramData.put("device", MyApplication.TYPE_DEVICES + "");
        return RequestParamsFactory.createrParams(HttpUrl.URL_EXCEPTION, EncryptJsonStr(paramData));
    }

    public static RequestParams getUserRecordYears() {
        return RequestParamsFactory.createrParams(HttpUrl.URL_USER_RECORD_YEAR,EncryptJsonStr(getCurrencyData()));
    }
    public static RequestParams getFaceSeted() {
        return RequestParamsFactory.createrParams(HttpUrl.URL_FACE_SETED,EncryptJsonStr(getCurrencyData()));
    }

    public static RequestParams getFaceSetUp(String bitmap) {
        Map<String, Object> paramData =getCurrencyData();
        // The image travels as a string inside the encrypted JSON, so the caller must pass it
        // already encoded as text.
        paramData.put("image", bitmap);
        return RequestParamsFactory.createrParams(HttpUrl.URL_FACE_SETUP,EncryptJsonStr(paramData));
    }

    public static RequestParams getFaceMatch(String bitmap,String courseid) {
        Map<String, Object> paramData =getCurrencyData();
        // The key here is "courseid" without an underscore, unlike "course_id" in
        // getElectiveCourse and getCoursePlay; keep each key exactly as written.
        paramData.put("image", bitmap); paramData.put("courseid", courseid);
        return RequestParamsFactory.createrParams(HttpUrl.URL_FACE_MATCH,EncryptJsonStr(paramData));
    }

    public static RequestParams setUpStudyCourse() {
        return RequestParamsFactory.createrParams(HttpUrl.URL_USER_COURSE_STUDY,EncryptJsonStr(getCurrencyData()));
    }

    public static RequestParams checkoutStudyCourse(String uuid) {
        Map<String, Object> paramData =getCurrencyData();
        // The uuid argument is sent under the key "token".
        paramData.put("token", uuid);
        return RequestParamsFactory.createrParams(HttpUrl.URL_USER_COURSE_CHECK,EncryptJsonStr(paramData));
    }

    public static RequestParams getCoursePlay(String courseId) {
        Map<String, Object> paramData =getCurrencyData();
        paramData.put("course_id", courseId);
        // Uses course_play, the lowercase-named endpoint in HttpUrl.
        return RequestParamsFactory.createrParams(HttpUrl.course_play,EncryptJsonStr(paramData));
    }
}
