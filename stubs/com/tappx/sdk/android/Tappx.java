// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

import android.content.Context;

public final class Tappx {
    private static final TappxPrivacyManager sPrivacyManager = new TappxPrivacyManager();

    private Tappx() {
    }

    public static TappxPrivacyManager getPrivacyManager(Context context) {
        return sPrivacyManager;
    }
}
