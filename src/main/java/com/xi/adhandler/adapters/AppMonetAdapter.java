/*
 * Adapts the AppMonet SDK to AdAdapter for banners and interstitials. Each load first runs a
 * one-time SDK init that uses param1() as the application id, then requests ad unit param2(). The
 * SDK listener callbacks are mapped onto the base class's handleAd* methods, so results arrive
 * asynchronously rather than through the returned true. Interstitials follow the order load,
 * isInterstitialAdLoaded, show, then releaseAd.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.os.Build;

import com.monet.bidder.AppMonet;
import com.monet.bidder.AppMonetAdSize;
import com.monet.bidder.AppMonetConfiguration;
import com.monet.bidder.AppMonetErrorCode;
import com.monet.bidder.AppMonetInterstitial;
import com.monet.bidder.AppMonetView;
import com.monet.bidder.BuildConfig;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class AppMonetAdapter extends AdAdapter {
    public static final String SDK_NAME = "AppMonet";
    public static final String SDK_CLASS_NAME = "com.monet.bidder.AppMonet";
    public static final int NETWORK_CODE = 539;
    private final static String TAG = "AppMonetAdapter";

    /**
     * This flag is static, so every AppMonetAdapter instance shares it: the first banner or
     * interstitial load initializes the SDK, and later loads skip that step.
     */
    private static boolean sInitialized;
    /**
     * Per instance, so each adapter loads, shows and releases only its own interstitial.
     */
    private AppMonetInterstitial mInterstitial;

    /**
     * AppMonet verbose logging is a global switch, so the activity argument is not used.
     */
    @Override
    public void setSdkLogEnabled(Activity activity, boolean sdkLogEnabled) {
        AppMonet.enableVerboseLogging(sdkLogEnabled);
    }

    /**
     * Looks up the VERSION_NAME field of the SDK's own BuildConfig class by name, so the reported
     * version is the one of the linked SDK.
     */
    @Override
    public String getSdkVersion() {
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    public AppMonetAdapter(AdNetworkSettings adUnitParam, Activity currentActivity) {
        super(adUnitParam, currentActivity);
    }

    /**
     * Both load methods call this before creating any AppMonetView or AppMonetInterstitial.
     */
    private void init(Activity currentActivity) {
        if (!sInitialized) {
            AppMonet.init(currentActivity,
                new AppMonetConfiguration.Builder()
                    .applicationId(param1())
                    .build());
            sInitialized = true;
        }
    }

    /**
     * Returns true once the request is issued. The outcome comes later through onBannerLoaded,
     * which hands the view itself to handleAdLoaded, or through onBannerFailed. The view is kept
     * in no field, so releaseAd does nothing for banners.
     */
    @Override
    public boolean loadBannerAd(Activity currentActivity) {
        init(currentActivity);

        AppMonetView appMonetView = new AppMonetView(currentActivity);
        appMonetView.setAdUnitId(param2());
        appMonetView.setAdSize(new AppMonetAdSize(getBannerWidth(), getBannerHeight()));
        appMonetView.setBannerAdListener(new AppMonetView.BannerAdListener() {
            @Override
            public void onBannerLoaded(AppMonetView appMonetView) {
                XILog.d(TAG, "onBannerLoaded");
                handleAdLoaded(appMonetView);
            }

            @Override
            public void onBannerFailed(AppMonetView appMonetView, AppMonetErrorCode code) {
                XILog.w(TAG, "onBannerFailed: " + code.toString());
                handleAdLoadFailed();
            }

            @Override
            public void onBannerClicked(AppMonetView appMonetView) {
                XILog.d(TAG, "onBannerClicked");
                handleAdClicked();
            }
        });
        appMonetView.loadAd();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(Activity currentActivity) {
        init(currentActivity);

        // Each load replaces the field with a new interstitial, so later show and isReady calls
        // act on the most recent request.
        mInterstitial = new AppMonetInterstitial(currentActivity, param2());
        mInterstitial.setInterstitialAdListener(new AppMonetInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(AppMonetInterstitial appMonetInterstitial) {
                XILog.d(TAG, "onInterstitialLoaded");
                // Unlike the banner path, no view is handed over; the interstitial stays in
                // mInterstitial until it is shown.
                handleAdLoaded();
            }

            @Override
            public void onInterstitialFailed(AppMonetInterstitial appMonetInterstitial, AppMonetErrorCode code) {
                XILog.w(TAG, "onInterstitialFailed: " + code.toString());
                handleAdLoadFailed();
            }

            @Override
            public void onInterstitialShown(AppMonetInterstitial appMonetInterstitial) {
                XILog.d(TAG, "onInterstitialShown");
                handleAdShown();
            }

            @Override
            public void onInterstitialClicked(AppMonetInterstitial appMonetInterstitial) {
                XILog.d(TAG, "onInterstitialClicked");
                handleAdClicked();
            }

            @Override
            public void onInterstitialDismissed(AppMonetInterstitial appMonetInterstitial) {
                XILog.d(TAG, "onInterstitialDismissed");
                handleAdClosed();
            }
        });
        // Request ad
        mInterstitial.load();
        return true;
    }

    /**
     * Precondition: loadInterstitialAd must have run, with no releaseAd since. Otherwise
     * mInterstitial is null and show() throws a NullPointerException, so callers can check
     * isInterstitialAdLoaded first.
     */
    @Override
    public boolean showInterstitialAd(Activity currentActivity) {
        mInterstitial.show();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Returns false before any load, after releaseAd, and until the SDK reports the
        // interstitial ready.
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void releaseAd() {
        // The null check makes repeated calls harmless, and clearing the field makes
        // isInterstitialAdLoaded return false afterwards.
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    @Override
    public int getMinOsVersion() {
        // JELLY_BEAN is API level 16.
        return Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }
}
