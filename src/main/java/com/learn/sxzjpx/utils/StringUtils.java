/*
 * Checks several strings for null or empty at once and pads numbers to two digits.
 */
package com.learn.sxzjpx.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * 任意一个为空即为 true
     */
    public static boolean isEmpty(String... strings) {
        // Whitespace-only strings count as non-empty; a call with no arguments returns false.
        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 两位数字：1 -> 01
     */
    public static String formatNumber(int n) {
        // Numbers of 100 or more keep all their digits; -5 gives "-5".
        return String.format(Locale.CHINA, "%02d", n);
    }
}
