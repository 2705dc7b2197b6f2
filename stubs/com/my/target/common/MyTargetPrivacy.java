// Plain stand-in for the myTarget SDK: not the real SDK.
package com.my.target.common;

public final class MyTargetPrivacy {
    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
    }
}
