/*
 * Connects the Criteo SDK to the AdAdapter contract for banner ads only. onCreate runs the base
 * setup and then initializes the SDK. loadBannerAd builds a CriteoBannerAd, registers the shared
 * mAdListener, and then requests and displays the ad in one go. The listener turns fetch,
 * filtered, failed, no-ad, click and close events into the base class's handle calls, and it reads
 * mCriteoBannerAd when it reports a successful load.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.criteo.BuildConfig;
import com.criteo.Criteo;
import com.criteo.view.CriteoBannerAd;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class CriteoAdapter extends AdAdapter {
    private static final String TAG = CriteoAdapter.class.getSimpleName();

    public static final String SDK_NAME = "Criteo";
    public static final String SDK_CLASS_NAME = "com.criteo.Criteo";
    public static final int NETWORK_CODE = 543;

    private CriteoBannerAd mCriteoBannerAd;

    /**
     * One listener instance serves every banner this adapter creates. Three separate events
     * (filtered, request failed, displayed with no ad) are each reported as a load failure, while
     * plain request and display events are only logged.
     */
    private Criteo.OnCriteoAdListener mAdListener = new Criteo.OnCriteoAdListener() {
        @Override
        public void onAdRequest(Criteo.ADType adType) {
            XILog.d(TAG, "onAdRequest");
        }

        @Override
        public void onAdRequestFiltered(Criteo.ADType adType) {
            XILog.d(TAG, "onAdRequestFiltered");
            handleAdLoadFailed();
        }

        @Override
        public void onAdFetched(Criteo.ADType adType) {
            XILog.d(TAG, "onAdFetched");
            // If a fetch event arrives while no banner is held, nothing is reported, instead of
            // passing null to handleAdLoaded.
            if (mCriteoBannerAd != null) {
                handleAdLoaded(mCriteoBannerAd);
            }
        }

        @Override
        public void onAdRequestFailed(Criteo.ADType adType) {
            XILog.d(TAG, "onAdRequestFailed");
            handleAdLoadFailed();
        }

        @Override
        public void onAdDisplayed(Criteo.ADType adType) {
            XILog.d(TAG, "onAdDisplayed");
        }

        @Override
        public void onAdDisplayNoAd(Criteo.ADType adType) {
            XILog.d(TAG, "onAdDisplayNoAd");
            handleAdLoadFailed();
        }

        @Override
        public void onAdClicked(Criteo.ADType adType) {
            XILog.d(TAG, "onAdClicked");
            handleAdClicked();
        }

        @Override
        public void onAdClosed(Criteo.ADType adType) {
            XILog.d(TAG, "onAdClosed");
            handleAdClosed();
        }
    };

    public CriteoAdapter(@NonNull AdNetworkSettings adNetworkSettings,
                         @NonNull Activity activity) {
        super(adNetworkSettings, activity);
    }

    /**
     * Initializes the Criteo SDK.
     *
     * @param activity        the Activity context
     * @param networkSettings the network settings
     */
    @Override
    protected void onCreate(@NonNull Activity activity, @NonNull AdNetworkSettings networkSettings) {
        super.onCreate(activity, networkSettings);

        Criteo.initialize(activity);
    }

    /**
     * @return Criteo SDK version
     */
    @NonNull
    @Override
    public String getSdkVersion() {
        // Read by name from the SDK's BuildConfig, so it follows the linked SDK build.
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    /**
     * Request to load and display the banner ad
     *
     * @param activity the Activity context.
     */
    @Override
    public boolean loadBannerAd(@NonNull final Activity activity) {
        mCriteoBannerAd = new CriteoBannerAd(activity);
        mCriteoBannerAd.setLayoutParams(getBannerLayoutParams());

        // Tablets use param2 and other devices param1; for example, param1 "1234" gives siteId
        // 1234. A non-numeric value makes parseInt throw NumberFormatException, which is not
        // caught here.
        int siteId = Integer.parseInt(isTablet() ? param2() : param1());
        // This must run before requestAd, so that the listener and site id are in place when the
        // request's events fire.
        mCriteoBannerAd.OnCriteoAdInitialization(activity, siteId, mAdListener);

        // The ad is requested and displayed immediately; success reaches the base class only
        // through onAdFetched.
        mCriteoBannerAd.requestAd();
        mCriteoBannerAd.displayAd();

        return true;
    }

    /**
     * The banner is not destroyed here; it stays in mCriteoBannerAd until the next loadBannerAd
     * replaces it.
     */
    @Override
    public void releaseAd() {
        // nothing to release
    }

    @Override
    public void setSdkLogEnabled(@NonNull Activity activity, boolean sdkLogEnable) {
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 1;
    }

    /***
     * The minimum supported OS version for this SDK is API Level 14 (Android 4.0 Ice Cream Sandwich).
     */
    @Override
    public int getMinOsVersion() {
        return 14;
    }
}
