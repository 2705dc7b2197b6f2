// Plain stand-in for the AppOnboard SDK: not the real SDK.
package com.apponboard.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * init caches an ad for each non-empty zone id given; a zone is ready while its ad is cached.
 * A presentation plays the ad to its end and the zone is cached again once it has finished.
 */
public final class AppOnboard {
    private static final Set<String> sReadyZones = new HashSet<>();

    private AppOnboard() {
    }

    public static void init(Activity activity, String appId, String[] zoneIds) {
        for (String zoneId : zoneIds) {
            if (zoneId != null && !zoneId.isEmpty()) {
                sReadyZones.add(zoneId);
            }
        }
    }

    public static boolean isZoneReady(String zoneId) {
        return sReadyZones.contains(zoneId);
    }

    public static boolean showPresentation(final String zoneId, final AppOnboardPresentationListener listener) {
        if (!sReadyZones.remove(zoneId)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            sReadyZones.add(zoneId);
            if (listener != null) {
                listener.onAppOnboardPresentationFinished(new AppOnboardPresentationResult(true, false));
            }
        });
        return true;
    }
}
