// Plain stand-in for the Yandex Mobile Ads SDK: not the real SDK.
package com.yandex.mobile.ads;

public final class MobileAds {
    private MobileAds() {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static String getLibraryVersion() {
        return "2.113";
    }

    public static void setUserConsent(boolean consent) {
    }
}
