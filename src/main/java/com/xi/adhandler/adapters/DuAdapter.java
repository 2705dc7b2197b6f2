/*
 * Connects the DuAds SDK to the AdAdapter contract for banner and interstitial ads. onCreate
 * registers for app callbacks, passes the data-collection consent and initializes the SDK with
 * param1. Each load method creates its SDK object only on the first call and then reuses it,
 * calling load() on it again. The listeners turn SDK events into the base class's handle calls.
 * The objects are destroyed in onDestroy, not in releaseAd, which is empty.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.banner.BannerAdView;
import com.duapps.ad.banner.BannerListener;
import com.duapps.ad.base.DuAdNetwork;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class DuAdapter extends AdAdapter {
    private static final String TAG = DuAdapter.class.getSimpleName();

    public static final String SDK_NAME = "DuAds";
    public static final String SDK_CLASS_NAME = "com.duapps.ad.base.DuAdNetwork";
    public static final int NETWORK_CODE = 550;
    /**
     * Passed as the cache-size argument when the BannerAdView is built.
     */
    private static final int BANNER_CACHE_SIZE = 1;

    /**
     * Both fields are created lazily on the first load, reused by later loads, and cleared only in
     * onDestroy.
     */
    @Nullable
    private BannerAdView sBannerAdView;
    @Nullable
    private InterstitialAd sInterstitialAd;

    public DuAdapter(@NonNull AdNetworkSettings adNetworkSettings, @NonNull Activity activity) {
        super(adNetworkSettings, activity);
    }

    @Override
    public void onCreate(@NonNull Activity activity, @NonNull AdNetworkSettings adNetworkSettings) {
        registerForAppCallbacks();

        // Consent is the inverse of the restriction flag: when shouldRestrictDataCollection
        // returns true, the SDK receives false.
        DuAdNetwork.setConsentStatus(activity, !AdHandler.shouldRestrictDataCollection());
        // The SDK is initialized with param1, while the ad objects below use param2 as an integer.
        DuAdNetwork.init(activity, adNetworkSettings.param1);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // Setting the fields to null after destroying them makes the next load build new objects
        // instead of reusing destroyed ones.
        if (sBannerAdView != null) {
            sBannerAdView.onDestroy();
            sBannerAdView = null;
        }
        if (sInterstitialAd != null) {
            sInterstitialAd.destroy();
            sInterstitialAd = null;
        }
    }

    @Override
    public boolean loadBannerAd(@NonNull Activity activity) {
        if (sBannerAdView == null) {
            // param2 goes through Integer.valueOf, so a non-numeric value throws
            // NumberFormatException. The listener passed here belongs to this first view and keeps
            // receiving events for every later load() on it.
            sBannerAdView = new BannerAdView(activity, Integer.valueOf(param2()), BANNER_CACHE_SIZE,
                    new BannerListener() {
                        @Override
                        public void onAdLoaded() {
                            XILog.d(TAG, "onAdLoaded");
                            // The view reported is the one held in the field when the callback
                            // fires.
                            handleAdLoaded(sBannerAdView);
                        }

                        @Override
                        public void onError(String errMsg) {
                            XILog.w(TAG, "onError: " + errMsg);
                            // The DuAdapter.this qualifier makes the call go to the adapter's own
                            // handleAdLoadFailed from inside the anonymous listener.
                            DuAdapter.this.handleAdLoadFailed();
                        }
                    });
        }
        sBannerAdView.load();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(@NonNull Activity activity) {
        if (sInterstitialAd == null) {
            // Like the banner, this is built only when the field is null; later calls reuse it
            // together with the listener set below.
            sInterstitialAd = new InterstitialAd(activity, Integer.valueOf(param2()), InterstitialAd.Type.SCREEN);

            sInterstitialAd.setInterstitialListener(new AbsInterstitialListener() {
                @Override
                public void onAdPresent() {
                    XILog.d(TAG, "onAdPresent");
                    handleAdShown();
                }

                @Override
                public void onAdDismissed() {
                    XILog.d(TAG, "onAdDismissed");
                    handleAdClosed();
                }

                @Override
                public void onAdClicked() {
                    XILog.d(TAG, "onAdClicked");
                    handleAdClicked();
                }

                @Override
                public void onAdFail(int errCode) {
                    // The error code is only logged; every failure is reported the same way
                    // through handleAdLoadFailed.
                    XILog.d(TAG, "onAdFail: " + errCode);
                    handleAdLoadFailed();
                }

                @Override
                public void onAdReceive() {
                    XILog.d(TAG, "onAdReceive()");
                    handleAdLoaded();
                }
            });
        }
        sInterstitialAd.load();
        return true;
    }

    @Override
    public boolean showInterstitialAd(@NonNull Activity activity) {
        XILog.i(TAG, "Showing Interstitial Ad");
        // Depends on an earlier loadInterstitialAd, because the field stays null until then;
        // isInterstitialAdLoaded shows whether it is ready.
        sInterstitialAd.show();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Readiness is the SDK's isReadyToShow, not only whether the object exists.
        return sInterstitialAd != null && sInterstitialAd.isReadyToShow();
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        // A fixed string rather than a value read from the SDK, so it changes only when it is
        // edited here.
        return "1.2.7";
    }

    @Override
    public void releaseAd() {
        // nothing to release
    }

    @Override
    public void setSdkLogEnabled(@NonNull Activity activity, boolean sdkLogEnable) {
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }

    /***
     * The minimum supported OS version for this SDK is API Level 11 (Android 3.0).
     */
    @Override
    public int getMinOsVersion() {
        return 11;
    }
}
