// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** A non-empty zone id fills; an empty one fails with 204 (no fill). */
public final class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zoneId != null && !zoneId.isEmpty()) listener.adReceived(new AppLovinAd() {
                });
                else listener.failedToReceiveAd(204);
            }
        });
    }
}
