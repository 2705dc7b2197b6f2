/*
 * Serves only rewarded video ads through AppOnboard zones. onCreate splits param2 into zone ids
 * and initializes the SDK with param1 and those zones; it has to run before loading, because
 * loadRewardedVideoAd indexes the zone array. Loading sends no request: it checks whether the
 * current zone is ready, reports the result at once, and moves to the next zone after a failure.
 * Showing presents the current zone and turns the presentation result into reward, click and close
 * events.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.apponboard.sdk.AppOnboard;
import com.apponboard.sdk.AppOnboardPresentationListener;
import com.apponboard.sdk.AppOnboardPresentationResult;
import com.apponboard.sdk.BuildConfig;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 * Ad adapter class for AppOnboard reward based ad network
 */
public final class AppOnboardAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 541;
    public static final String SDK_NAME = "AppOnboard";
    public static final String SDK_CLASS_NAME = "com.apponboard.sdk.AppOnboard";
    private static final String TAG = "AppOnboardAdapter";

    /**
     * Static, so every instance shares it, and each onCreate replaces it; the index below is kept
     * per instance.
     */
    private static String[] mZoneIds;
    /**
     * Index into mZoneIds that moves forward only after a failed load.
     */
    private int currentZoneId = 0;

    public AppOnboardAdapter(AdNetworkSettings adNetworkSettings, Activity activity) {
        super(adNetworkSettings, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // no support
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public void onCreate(final Activity activity, final AdNetworkSettings adNetworkSettings) {
        // For example, "a,b,c" gives three zones, and every one is registered with the SDK.
        mZoneIds = adNetworkSettings.param2.split(",");
        AppOnboard.init( activity, adNetworkSettings.param1, mZoneIds );
    }

    @Override
    public boolean loadRewardedVideoAd(final Activity activity) {
        // Only readiness right now is checked. With three zones, a failure at index 2 gives (2 +
        // 1) % 3 = 0, so the next load tries the first zone again.
        if (!AppOnboard.isZoneReady(mZoneIds[currentZoneId])) {
            handleAdLoadFailed();
            XILog.d(TAG, "onAdLoadFailed");
            // move on to the next zone, wrapping around
            currentZoneId = (currentZoneId + 1) % mZoneIds.length;
        } else {
            handleAdLoaded();
        }
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(final Activity activity) {
        // Shows the zone that last passed the check, since a success does not advance the index. A
        // failed show returns false, and doShowAd fails the ad.
        if (AppOnboard.showPresentation(mZoneIds[currentZoneId], new AppOnboardPresentationListener() {
            @Override
            public void onAppOnboardPresentationFinished(AppOnboardPresentationResult apponboardResult) {
                XILog.d(TAG, "onAppOnboardPresentationFinished: " + apponboardResult.toString());
                // Reward and click are checked independently, so a single presentation can report
                // both, either or neither before the close.
                if (apponboardResult.success()) {
                    XILog.d(TAG, "onAdRewarded");
                    handleAdRewarded();
                }

                if (apponboardResult.visitedStore()) {
                    XILog.d(TAG, "onAdClick");
                    handleAdClicked();
                }

                // call regardless - show rewarded video ad closure
                handleAdClosed();
                XILog.d(TAG, "onAdClosed");
            }
        })) {
            // call when ad is displayed
            XILog.d(TAG, "onAdShown");
            handleAdShown();
            return true;
        }
        return false;
    }

    @Override
    public int getSupportedNetworkTypes() {
        // Bit mask 4: only bit 2, rewarded video.
        return (1 << 2); // RewardedVideo ads only
    }

    @Override
    public void releaseAd() {

    }

    @Override
    public int getMinOsVersion() {
        return 15;
    }
}
