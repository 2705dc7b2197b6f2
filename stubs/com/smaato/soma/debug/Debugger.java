// Plain stand-in for the legacy Smaato SDK's debug switch: not the real SDK.
package com.smaato.soma.debug;

public final class Debugger {
    private Debugger() {
    }

    public static void setDebugMode(int level) {
    }
}
