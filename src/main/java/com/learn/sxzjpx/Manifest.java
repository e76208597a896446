/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.learn.sxzjpx;

public final class Manifest {

    /**
     * Required permission
     */
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.learn.sxzjpx.permission.JPUSH_MESSAGE";
    }
}
