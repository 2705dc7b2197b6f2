// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.utils.logger;

public final class OXLog {
    private OXLog() {
    }

    public static void setLogLevel(int level) {
    }
}
