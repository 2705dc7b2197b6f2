/*
 * Adapts the Unity Ads SDK to the AdAdapter contract for banners, interstitials and rewarded
 * video. A single SDK initialization and a single static listener serve every instance. Events are
 * routed by placement id to the interstitial or rewarded adapter that activate registered in
 * static fields, and releaseAd unregisters them. A ready event with no matching adapter marks the
 * placement as preloaded instead. Interstitial and rewarded loads only ensure initialization, and
 * readiness is polled through UnityAds.isReady on param2. Banners go through UnityBanners with
 * their own per-load listener.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.view.View;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 * UnityAds Adapter Class
 */

public final class UnityAdsAdapter extends AdAdapter {

    public final static int NETWORK_CODE = 484;
    public final static String SDK_NAME = "UnityAds";
    public final static String SDK_CLASS_NAME = "com.unity3d.ads.UnityAds";
    private final static String TAG = "UnityAdsAdapter";
    /**
     * Process-wide guard. Once set it is never reset, so initialize runs once, with the first
     * adapter's app id from param1.
     */
    private static boolean sInitialized = false;
    /**
     * Active rewarded adapter, set by activate and cleared by releaseAd. The static listener
     * forwards events for its placement here.
     */
    private static UnityAdsAdapter sRewardedInstance = null;
    /**
     * Active interstitial adapter, kept in the same way as the rewarded one.
     */
    private static UnityAdsAdapter sInterInstance = null;

    public UnityAdsAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }


    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        UnityAds.setDebugMode(enabled);
    }


    @Override
    public String getSdkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public boolean isPreLoaded() {
        // An ad counts as preloaded when the base class has this adapter's placement id, param2,
        // marked as loaded.
        return isPlacementLoaded(param2());
    }

    private static boolean isRewardedEvent(String placementId) {
        return sRewardedInstance != null && sRewardedInstance.param2().equals(placementId);
    }

    /**
     * The rewarded instance is checked first, so if both adapters share a placement id, the
     * rewarded one receives every event. Null means no active adapter owns the placement.
     */
    private static UnityAdsAdapter getInstance(String placementId) {
        if (sRewardedInstance !=null && sRewardedInstance.param2().equals(placementId))
            return sRewardedInstance;
        if (sInterInstance !=null && sInterInstance.param2().equals(placementId))
            return sInterInstance;
        return null;
    }


    /**
     * A single static listener is passed to UnityAds.initialize. It dispatches each callback by
     * placement id through getInstance.
     */
    private static final IUnityAdsListener sUnityAdsListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady (final String placementId) {
            XILog.d(TAG, "onUnityAdsReady " + placementId);

            final UnityAdsAdapter instance = getInstance(placementId);
            if (instance != null)
                instance.handleAdLoaded();
            else {
                XILog.d(TAG, "Video " + placementId + " PreLoaded");
                // With no active adapter, readiness is remembered for later. The value 484 equals
                // NETWORK_CODE, so a later adapter with this placement sees isPreLoaded as true.
                markAsPreloaded(484, placementId, true);
            }
        }

        @Override
        public void onUnityAdsStart (String placementId) {
            XILog.d(TAG, "onUnityAdsStart " + placementId);
            final UnityAdsAdapter instance = getInstance(placementId);
            if (instance != null)
                instance.handleAdShown();
        }

        @Override
        public void onUnityAdsFinish (final String placementId, UnityAds.FinishState result) {
            XILog.d(TAG, "onUnityAdsFinish " + placementId + " " + result);

            final UnityAdsAdapter instance = getInstance(placementId);
            if (instance != null) {
                // The reward is granted only for the rewarded placement and only when the finish
                // state is COMPLETED. A skipped or errored finish just closes, and the close event
                // always follows the reward.
                if (isRewardedEvent(placementId) && result == UnityAds.FinishState.COMPLETED)
                    instance.handleAdRewarded();
                instance.handleAdClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // SDK errors carry no placement id, so they are only logged and reach no adapter.
            XILog.w(TAG, "onUnityAdsError " + error + " " + message);
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            XILog.d(TAG, "onUnityAdsClick " + placementId);
            final UnityAdsAdapter instance = getInstance(placementId);
            if (instance != null)
                instance.handleAdClicked();
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            XILog.d(TAG, "onUnityAdsPlacementStateChanged " + placementId + " oldState " + oldState + " newState " + newState);
        }
    };

    private void init(final Activity activity) {
        if (!sInitialized) {
            final MetaData metaData = new MetaData(activity);
            // Consent metadata is committed before initialize, so the SDK starts with it. Consent
            // is false when the handler restricts data collection.
            metaData.set("gdpr.consent", !AdHandler.shouldRestrictDataCollection());
            metaData.commit();
            final AdNetworkSettings networkSettings = getNetworkSettings();
            XILog.d(TAG, "Init UnityAds: [" + networkSettings.param1 + "] Placement Ids: " + getPlacementIdsString());
            UnityAds.initialize(activity, networkSettings.param1, sUnityAdsListener);
            sInitialized = true;
        }
    }

    private boolean isAdPlayable () {
        // Returns false before initialization. After initialization, the result follows
        // UnityAds.isReady for param2.
        boolean isReady = sInitialized && UnityAds.isReady(param2());
        // A placement that is initialized but not ready loses its preloaded mark. For example, if
        // the SDK reports not ready after initialization, isPreLoaded becomes false and this
        // returns false.
        if (sInitialized && !isReady) markAsPreloaded(param2(), false);
        return isReady;
    }

    private void showAd(Activity activity) {
        // Clears the preloaded mark before showing, so a readiness event already consumed by this
        // show is not reused by another adapter.
        markAsPreloaded(param2(), false); // consume Preload
        if (isAdPlayable())
            UnityAds.show(activity, param2());
        else {
            XILog.w(TAG, "showAd " + getNetworkTypeString() + " is not Loaded");
            // A show attempt on an unready placement is reported as a load failure.
            handleAdLoadFailed();
        }

    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        init(activity);
        // The banner listener is registered globally on UnityBanners, so each banner load replaces
        // the one set by an earlier load.
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                handleAdLoaded(view);
                XILog.d(TAG, "UnityBannerLoaded: " + placementId);
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                XILog.d(TAG, "UnityBannerUnLoaded: " + placementId);
            }
            @Override
            public void onUnityBannerShow(String placementId) {
                handleAdShown();
                XILog.d(TAG, "UnityBannerShow: " + placementId);
            }

            @Override
            public void onUnityBannerClick(String placementId) {
                handleAdClicked();
                XILog.d(TAG, "UnityBannerClick: " + placementId);
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                XILog.d(TAG, "UnityBannerHide: " + placementId);
            }

            @Override
            public void onUnityBannerError(String message) {
                handleAdLoadFailed();
                XILog.w(TAG, "UnityBannerError: " + message);
            }
        });
        // Banners use param2 as the placement id, like the other types.
        UnityBanners.loadBanner(activity, param2());
        return true;
    }


    @Override
    public boolean loadInterstitialAd(Activity activity) {
        // Loading only ensures initialization. Readiness is then reported through onUnityAdsReady
        // or found by polling isAdPlayable.
        init(activity);
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        showAd(activity);
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        return isAdPlayable();
    }


    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        init(activity);
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        showAd(activity);
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return isAdPlayable();
    }

    @Override
    public void activate() {
        super.activate();
        // Banners are not registered here, because their events come through the listener set in
        // loadBannerAd.
        switch (getNetworkType()) {
            case AdAdapterWrapper.AD_NETWORK_INTER:
                sInterInstance = this;
                break;
            case AdAdapterWrapper.AD_NETWORK_REWARDED:
                sRewardedInstance = this;
        }
    }

    @Override
    public void releaseAd() {
        // For a banner, the shared UnityBanners state is destroyed. For the other types, clearing
        // the static field sends later events for that placement down the preload path in
        // onUnityAdsReady.
        switch (getNetworkType()) {
            case AdAdapterWrapper.AD_NETWORK_BANNER:
                UnityBanners.destroy();
                break;
            case AdAdapterWrapper.AD_NETWORK_INTER:
                sInterInstance = null;
                break;
            case AdAdapterWrapper.AD_NETWORK_REWARDED:
                sRewardedInstance = null;
        }
    }

    @Override
    public int getSupportedNetworkTypes() {
        // banner, interstitial and rewarded video
        return 7;
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }
}
