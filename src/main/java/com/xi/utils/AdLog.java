/*
 * Static on/off switch in front of android.util.Log. Every method writes only while sEnabled is
 * true, and the flag starts false, so nothing is logged until enable(true).
 */
package com.xi.utils;

import android.util.Log;

/**
 * The house-ad library's log: passes to android.util.Log only while enabled (off until enable(true)).
 */
public final class AdLog {

    /**
     * volatile, so a change made on one thread is seen by logging calls on others.
     */
    private static volatile boolean sEnabled = false;

    private AdLog() {
    }

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnabled) {
            Log.e(tag, msg, tr);
        }
    }
}
