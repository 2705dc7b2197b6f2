/*
 * Connects the Amazon ads SDK to the AdAdapter contract for banner and interstitial ads. Each load
 * method builds a fresh Amazon object, sets the app key from param2, starts a load and reports an
 * immediate failure itself through handleAdLoadFailed. Later results arrive through the shared
 * adListener, which forwards loaded, dismissed and failed events to the base class.
 * showInterstitialAd reports the shown event itself when showAd succeeds. releaseAd detaches the
 * listener from both objects and drops them, destroying the banner view.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 * Ad adapter class for Amazon
 */
public final class AmazonAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 438;
    public static final String SDK_NAME = "Amazon";
    public static final String SDK_CLASS_NAME = "com.amazon.device.ads.AdLayout";
    private static final String TAG = "AmazonAdapter";

    private InterstitialAd mInterstitialAd;
    private AdLayout mAdView = null;

    public AmazonAdapter(AdNetworkSettings adNetworkSettings, Activity activity) {
        super(adNetworkSettings, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        AdRegistration.enableLogging(enabled);
    }

    @Override
    public String getSdkVersion() {
        // The version is looked up by class name and field name rather than read from a
        // compiled-in constant.
        return readStaticString("com.amazon.device.ads.Version", "buildVersion");
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        // Stays false if the AdLayout constructor or loadAd throws IllegalArgumentException, so
        // the catch falls through to the failure report below.
        boolean adLoaded = false;
        final AdNetworkSettings networkSettings = getNetworkSettings();
        try {
            // Tablets get a 728x90 banner and phones a 320x50 one.
            mAdView = new AdLayout(activity, isTablet() ? AdSize.SIZE_728x90 : AdSize.SIZE_320x50);
            mAdView.setLayoutParams(AdHandler.getBannerLayoutParams());
            mAdView.setListener(adListener);

            // The app key is set again before every load, from the same param2 value the
            // interstitial path uses.
            AdRegistration.setAppKey(networkSettings.param2);
            AdTargetingOptions adOptions = new AdTargetingOptions();
            adLoaded = mAdView.loadAd(adOptions);
            if (!adLoaded) {
                XILog.e(TAG, "loadBannerAd failed");
            }
        } catch (IllegalArgumentException ex) {
            XILog.w(TAG, "loadBannerAd Exception: " + ex);
        }
        // Only a synchronous failure is reported here; success comes later through
        // adListener.onAdLoaded. The method returns true either way, so its result does not signal
        // the load outcome.
        if (!adLoaded) {
            handleAdLoadFailed();
        }
        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        boolean adLoaded = false;
        try {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setListener(adListener);

            final AdNetworkSettings networkSettings = getNetworkSettings();
            AdRegistration.setAppKey(networkSettings.param2);
            AdTargetingOptions adOptions = new AdTargetingOptions();
            adLoaded = mInterstitialAd.loadAd(adOptions);
            if (!adLoaded) {
                XILog.e(TAG, "loadInterstitialAd failed");
            }
        } catch (IllegalArgumentException ex) {
            XILog.w(TAG, "loadInterstitialAd Exception: " + ex.toString());
        }
        if (!adLoaded) {
            handleAdLoadFailed();
        }
        return true;
    }

    @Override
    public boolean showInterstitialAd(final Activity activity) {
        // The shown event is reported here because adListener has no impression callback.
        if (mInterstitialAd.showAd()) {
            handleAdShown();
        } else {
            XILog.w(TAG, "showInterstitialAd Failed to display Interstitial");
        }
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // False before any interstitial load, after releaseAd, and while the SDK reports the ad as
        // not ready.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void releaseAd() {
        // The listener is cleared before the object is dropped, so the SDK no longer calls into
        // this adapter through it.
        if(mInterstitialAd != null) {
            mInterstitialAd.setListener(null);
            mInterstitialAd = null;
        }

        if(mAdView != null) {
            mAdView.setListener(null);
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * One listener serves both the banner and the interstitial; collapse and expand events are
     * only logged.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            XILog.i(TAG, getNetworkTypeString() + " onAdLoaded");
            // Hands the banner view to the base class along with the loaded event.
            handleAdLoaded(mAdView);
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            XILog.d(TAG, getNetworkTypeString() + " onAdCollapsed");
        }

        @Override
        public void onAdDismissed(Ad ad) {
            XILog.d(TAG, getNetworkTypeString() + " onAdDismissed");
            handleAdClosed();
        }

        @Override
        public void onAdExpanded(Ad ad) {
            XILog.d(TAG, getNetworkTypeString() + " onAdExpanded");
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            XILog.w(TAG, getNetworkTypeString() + " onAdFailedToLoad " + error.getMessage());
            handleAdLoadFailed();
        }
    };

    @Override
    public int getSupportedNetworkTypes() {
        // Bit mask 3: bit 0 for banner and bit 1 for interstitial, with no rewarded video bit.
        return (1 << 0) // Banner
                | (1 << 1); // Interstitial
    }
}
