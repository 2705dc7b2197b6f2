// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.common.logging;

public final class MoPubLog {
    private MoPubLog() {
    }

    public static void setLogLevel(LogLevel level) {
    }

    public enum LogLevel {
        DEBUG,
        NONE
    }
}
