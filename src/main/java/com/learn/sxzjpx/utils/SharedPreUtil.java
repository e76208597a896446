/*
 * Provides typed get and put calls over one private SharedPreferences file. i() builds a fresh
 * wrapper from the application context on every call, so no instance is kept.
 */
package com.learn.sxzjpx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.learn.sxzjpx.MyApplication;

/**
 * 本地配置
 */
public class SharedPreUtil {
    private final SharedPreferences sp;

    private SharedPreUtil(Context context) {
        sp = context.getSharedPreferences("sxzjpx", Context.MODE_PRIVATE);
    }

    public static SharedPreUtil i() {
        return new SharedPreUtil(MyApplication.getContext());
    }

    public String get(String key, String def) {
        return sp.getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public int get(String key, int def) {
        return sp.getInt(key, def);
    }

    /**
     * apply updates the in-memory values at once, so a get right after sees them, while the disk
     * write happens in the background.
     */
    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 播放清晰度：1 流畅，2 标清，3 高清
     */
    public int getPlayLimpid() {
        // Returns 2 when no value has been saved yet.
        return get("play_limpid", 2);
    }
}
