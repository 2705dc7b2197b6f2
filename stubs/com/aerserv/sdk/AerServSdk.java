// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

import android.app.Activity;

public final class AerServSdk {
    private AerServSdk() {
    }

    public static void setGdprConsentFlag(Activity activity, boolean consent) {
    }

    public static void init(Activity activity, String appId) {
    }
}
