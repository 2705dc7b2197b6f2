// Plain stand-in for the HyprMX SDK: not the real SDK.
package com.hyprmx.android.sdk.utility;

public final class HyprMXLog {
    private HyprMXLog() {
    }

    public static void enableDebugLogs(boolean enabled) {
    }
}
