// Plain stand-in for the Chartboost SDK's log levels: not the real SDK.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level { ALL }

    private CBLogging() {
    }
}
