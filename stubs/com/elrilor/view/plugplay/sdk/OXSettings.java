// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.sdk;

public final class OXSettings {
    public static final String SDK_VERSION = "4.9.0";
    public static LogLevel logLevel = LogLevel.ERROR;

    private OXSettings() {
    }

    public enum LogLevel {
        DEBUG,
        ERROR
    }
}
