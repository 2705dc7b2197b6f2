package com.nornelia.info.device;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent of the device's web view, sent with the ad requests.
 */
public class UserAgentProvider {
    private final Context context;

    public UserAgentProvider(Context context) {
        this.context = context;
    }

    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }
}
