// Plain stand-in for the ironSource SDK: not the real SDK.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "6.16.1";
    }
}
