// Plain stand-in for the Amazon Mobile Ads SDK: not the real SDK.
package com.amazon.device.ads;

/** The app key set here is the id that each load uses: an empty key fails the load. */
public final class AdRegistration {
    static volatile String appKey;

    private AdRegistration() {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
