/*
 * Reads the app's version name and its channel flags from the manifest meta-data; every flag call
 * queries the package manager afresh.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.learn.sxzjpx.MyApplication;

/**
 * 版本与渠道开关（AndroidManifest 的 meta-data）
 */
public class AppUtils {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name if the package cannot be found.
            return "";
        }
    }

    private static Bundle metaData() {
        Context context = MyApplication.getContext();
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Missing meta-data yields an empty bundle, so each flag then reads false.
            return data == null ? new Bundle() : data;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getChannelName() {
        // get() returns whatever type the manifest value was parsed to, number or string, and
        // valueOf turns either into text; a missing key yields "null".
        return String.valueOf(metaData().get("CHANNEL"));
    }

    public static boolean IsShowDownload() {
        // getBoolean returns false when the key is absent or not a boolean.
        return metaData().getBoolean("IsShowDownload");
    }

    public static boolean IsShowSurvey() {
        return metaData().getBoolean("IsShowSurvey");
    }

    public static boolean IsWXandQQLogin() {
        return metaData().getBoolean("IsWXandQQLogin");
    }

    public static boolean IsAddFace() {
        return metaData().getBoolean("IsAddFace");
    }

    public static boolean IsSeekbarNo() {
        return metaData().getBoolean("IsSeekbarNo");
    }

    public static boolean IsCourseStudyCheck() {
        return metaData().getBoolean("IsCourseStudyCheck");
    }
}
