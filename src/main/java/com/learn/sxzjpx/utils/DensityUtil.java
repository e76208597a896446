/*
 * Reports whether the app's current configuration is landscape, reading it from the application
 * context on each call.
 */
package com.learn.sxzjpx.utils;

import android.content.res.Configuration;

import com.learn.sxzjpx.MyApplication;

public class DensityUtil {

    public static boolean isLandscape() {
        return MyApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
