// Plain stand-in for the InMobi SDK (init, version, log level): not the real SDK.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { DEBUG, ERROR }

    private InMobiSdk() {
    }

    public static String getVersion() {
        return "9.0.4";
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static void init(Context context, String accountId, JSONObject consent) {
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        // Reports success with a null error whatever the account id, unlike the real init.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }
}
