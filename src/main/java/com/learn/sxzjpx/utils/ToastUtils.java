/*
 * Shows toasts through the application context, so no activity is needed; showCenter also centres
 * the toast and takes a Toast duration constant.
 */
package com.learn.sxzjpx.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.learn.sxzjpx.MyApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenter(String msg, int duration) {
        Toast toast = Toast.makeText(MyApplication.getContext(), msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
