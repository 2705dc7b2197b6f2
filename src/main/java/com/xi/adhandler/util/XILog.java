package com.xi.adhandler.util;

import android.util.Log;

/**
 * Log of the ad handler. Verbose, debug and info lines are written only while the log is enabled;
 * warnings, errors and the important lines (ii, ww, apiError, invalidUsage) always are. The
 * boolean of i/w/e also adds the line to the event text (addText).
 */
public final class XILog {
    private static final String TAG = "XILog";
    private static volatile boolean sEnabled = false;
    private static volatile boolean sSdkEnabled = false;

    private XILog() {}

    public static void enableLog(boolean enabled) { sEnabled = enabled; }
    public static boolean enabled() { return sEnabled; }
    public static void enableSdkLog(boolean enabled) { sSdkEnabled = enabled; }
    public static boolean sdkLogEnabled() { return sSdkEnabled; }

    public static void v(String tag, String msg) { if (sEnabled) Log.v(tag, msg); }
    public static void d(String tag, String msg) { if (sEnabled) Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (sEnabled) Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void i(String tag, String msg, boolean addText) { i(tag, msg); if (addText) addText(msg, false); }
    public static void w(String tag, String msg, boolean addText) { w(tag, msg); if (addText) addText(msg, true); }
    public static void e(String tag, String msg, boolean addText) { e(tag, msg); if (addText) addText(msg, true); }
    public static void w(String tag, String msg, Throwable tr) { Log.w(tag, msg, tr); }
    public static void e(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }

    /** Important info, written even while the log is disabled. */
    public static void ii(String tag, String msg) { Log.i(tag, msg); }
    /** Important warning. */
    public static void ww(String tag, String msg) { Log.w(tag, msg); }
    /** An adapter called the API in a way it must not. */
    public static void apiError(String tag, String msg) { Log.e(tag, "API Error: " + msg); }
    /** The game called the API in a way it must not. */
    public static void invalidUsage(String tag, String msg) { Log.e(tag, "Invalid Usage: " + msg); }

    /** Adds a line to the event text of the log: a warning line when {@code warning}, else an info line. */
    public static void addText(String text, boolean warning) {
        if (!sEnabled) return;
        if (warning) Log.w(TAG, text); else Log.i(TAG, text);
    }
}
