/*
 * Shared constants for the ad wrapper: result codes, platform ids and names, the log tag, the
 * error-reporting DSN, alignment values, suspend and resume event codes, orientation codes, an
 * unset marker and numeric setting keys.
 */
package com.xi.adoptlib.consts;

public class AdOptConsts {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 0;

    /**
     * The numeric ids here and the string names below cover the same two platforms, so keep both
     * sets in step.
     */
    public static final int PLATFORM_ANDROID_ID = 0;
    public static final int PLATFORM_AMAZON_ID = 1;

    public static final String PLATFORM_ANDROID = "android";
    public static final String PLATFORM_AMAZON = "amazon";

    /**
     * ConsoleLogger and MainActivityWrapper write every log line under this tag.
     */
    public static final String TAG = "XIAdWrapper";
    /**
     * MainActivityWrapper.InitSentry passes this DSN to Sentry.init when the activity is created.
     */
    public static final String SENTRY_DSN = "https://YOUR_SENTRY_KEY@sentry.example/5";

    public static final int ALIGN_NONE = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER = 3;
    public static final int ALIGN_TOP = 4;
    public static final int ALIGN_BOTTOM = 5;

    public static final int PAUSE_EVENT = 0;
    public static final int RESUME_EVENT = 1;
    public static final int SHUTDOWN_EVENT = 2;

    /**
     * Only even values are used here: 2, 4 and 6.
     */
    public static final int ORIENTATION_PORTRAIT_UP_FULL = 2;
    public static final int ORIENTATION_PORTRAIT_DOWN_FULL = 4;
    public static final int ORIENTATION_LANDSCAPE_UP_FULL = 6;

    /**
     * -1 marks a setting that has no value yet.
     */
    public static final int VALUE_NOT_SET = -1;

    /**
     * These keys share one numbering from 0 to 21, with 14 and 15 absent and DEVICE_TYPE (16)
     * listed last, so a new key must avoid every number already taken.
     */
    public static final int VISIBLE = 0;
    public static final int BGCOLOR = 1;
    public static final int TEXTCOLOR = 2;
    public static final int SCALE = 3;
    public static final int WIDTH = 4;
    public static final int HEIGHT = 5;
    public static final int X = 6;
    public static final int Y = 7;
    public static final int HALIGN = 8;
    public static final int VALIGN = 9;
    public static final int RESET = 10;
    public static final int ORIG_WIDTH = 11;
    public static final int ORIG_HEIGHT = 12;
    public static final int PLATFORM = 13;
    public static final int DEFAULT_TIMEOUT = 17;
    public static final int DISABLE_FLURRY_INIT = 18;
    public static final int DISABLE_NETWORK = 19;
    public static final int DISABLE_BANNER = 20;
    public static final int SHOW_LOG = 21;
    public static final int DEVICE_TYPE = 16;
}
