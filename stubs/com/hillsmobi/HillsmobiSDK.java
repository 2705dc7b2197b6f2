// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi;

import android.content.Context;

public final class HillsmobiSDK {
    private static final HillsmobiSDK sInstance = new HillsmobiSDK();

    private HillsmobiSDK() {
    }

    public static HillsmobiSDK getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
    }

    public void setPrivacyAuthorization(boolean authorized) {
    }
}
