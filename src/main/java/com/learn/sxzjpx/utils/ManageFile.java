/*
 * Finds the app's data, cache and external cache directories through the application context. It
 * also writes bitmaps as JPEG files and recursively deletes or measures file trees. fileFormatSize
 * turns byte counts into display text.
 */
package com.learn.sxzjpx.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.learn.sxzjpx.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件与存储
 */
public class ManageFile {

    /**
     * 应用数据目录（含 app_webview、cache、files）
     */
    public static File getAppDir() {
        return MyApplication.getContext().getFilesDir().getParentFile();
    }

    public static File getSdcardCacheDir() {
        return MyApplication.getContext().getExternalCacheDir();
    }

    public static File getAppCacheDir() {
        return MyApplication.getContext().getCacheDir();
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        // Missing parent directories are created before the stream opens; the bitmap is written as
        // JPEG at quality 90 of 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * listFiles returns null for a plain file, so recursion stops there; children go before their
     * directory because File.delete removes only empty directories.
     */
    public static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * A plain file returns its own length; a directory sums its children recursively, so an empty
     * directory counts as 0.
     */
    public static long getFileSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFileSize(f);
        }
        return size;
    }

    /**
     * Uses the largest unit the size reaches, with one decimal place: 1023 -> 1023B, 1536 ->
     * 1.5KB, 5242880 -> 5.0MB.
     */
    public static String fileFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.CHINA, "%.1fGB", size / 1024.0 / 1024 / 1024);
    }

    /**
     * Total and usable bytes of the primary external storage volume; usable space is the part this
     * app can write to.
     */
    public static long getTotalExternalMemorySize() {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }

    public static long getAvailableExternalMemorySize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
