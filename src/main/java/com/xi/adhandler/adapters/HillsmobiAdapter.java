/*
 * Connects the Hillsmobi SDK to the AdAdapter contract for banner and interstitial ads. onCreate
 * initializes the SDK singleton with param1 and then passes the privacy authorization. Each load
 * method builds a new SDK object with param2 as the placement, attaches a listener that turns SDK
 * events into the base class's handle calls, and starts loading. On tablets a banner load fails at
 * once without contacting the SDK. releaseAd destroys whichever objects are held and clears the
 * fields.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hillsmobi.HillsmobiAdError;
import com.hillsmobi.HillsmobiSDK;
import com.hillsmobi.banner.BannerAdListener;
import com.hillsmobi.banner.BannerView;
import com.hillsmobi.interstitial.InterstitialAd;
import com.hillsmobi.interstitial.InterstitialAdListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class HillsmobiAdapter extends AdAdapter {
    private static final String TAG = HillsmobiAdapter.class.getSimpleName();

    public static final String SDK_NAME = "Hillsmobi";
    public static final String SDK_CLASS_NAME = "com.hillsmobi.HillsmobiSDK";
    public static final int NETWORK_CODE = 549;

    private BannerView mBannerView = null;
    private InterstitialAd mInterstitialAd = null;

    public HillsmobiAdapter(@NonNull AdNetworkSettings adNetworkSettings, @NonNull Activity activity) {
        super(adNetworkSettings, activity);
    }

    @Override
    public void onCreate(@NonNull Activity activity, @NonNull AdNetworkSettings adNetworkSettings) {
        //initialization
        HillsmobiSDK.getInstance().init(activity, adNetworkSettings.param1);

        // pass on the user's consent for data collection
        boolean canCollectData = !AdHandler.shouldRestrictDataCollection();
        // Authorization is the inverse of the restriction flag: when shouldRestrictDataCollection
        // returns true, the SDK receives false. It is set right after init on the same singleton.
        HillsmobiSDK.getInstance().setPrivacyAuthorization(canCollectData);
    }

    @Override
    public boolean loadBannerAd(@NonNull final Activity activity) {

        // On tablets no banner is requested. The failure is reported synchronously through
        // handleAdLoadFailed, and the method still returns true, so the caller gets the outcome
        // through the handle calls in both cases.
        if (isTablet()) {
            handleAdLoadFailed();
            return true;
        }

        // A new view is built on every call and replaces any earlier one in the field.
        mBannerView = new BannerView(activity);
        // param2 is passed as a string here, unlike adapters that parse it to an integer.
        mBannerView.setPlacementId(param2());
        mBannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(String s) {
                XILog.d(TAG, "onAdLoaded");
                handleAdLoaded(mBannerView);
            }

            @Override
            public void onError(HillsmobiAdError hillsmobiAdError) {
                XILog.d(TAG, "onError: " + hillsmobiAdError.getErrorMsg());
                handleAdLoadFailed();
            }

            @Override
            public void adClicked() {
                XILog.d(TAG, "adClicked");
                handleAdClicked();
            }

            // Banner impressions are ignored, while the interstitial listener below reports its
            // impression as the ad being shown.
            @Override
            public void adImpression() {
                XILog.d(TAG, "adImpression");
                // ignored
            }
        });
        mBannerView.loadAd();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(@NonNull final Activity activity) {
        // param2 is the placement for interstitials too, and each call replaces the previous
        // object in the field.
        mInterstitialAd = new InterstitialAd(activity, param2());
        mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void adClosed() {
                XILog.d(TAG, "adClosed");
                handleAdClosed();
            }

            @Override
            public void onAdLoaded(String s) {
                XILog.d(TAG, "onAdLoaded");
                handleAdLoaded();
            }

            @Override
            public void onError(HillsmobiAdError hillsmobiAdError) {
                XILog.d(TAG, "onError: " + hillsmobiAdError.getErrorMsg());
                handleAdLoadFailed();
            }

            @Override
            public void adClicked() {
                XILog.d(TAG, "adClicked");
                handleAdClicked();
            }

            @Override
            public void adImpression() {
                XILog.d(TAG, "adImpression");
                // This listener has no displayed callback, so the impression is what reports the
                // interstitial as shown.
                handleAdShown();
            }
        });

        mInterstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // The null check covers both the case where nothing has been loaded and the case after
        // releaseAd.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public boolean showInterstitialAd(@NonNull final Activity activity) {
        // Depends on an earlier loadInterstitialAd for the field to be set; isInterstitialAdLoaded
        // shows whether the ad is ready.
        mInterstitialAd.showAd();
        return true;
    }

    @Override
    public void releaseAd() {
        // Each object is destroyed and then set to null, so a second releaseAd call does nothing
        // and the next load starts fresh.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void setSdkLogEnabled(@NonNull Activity activity, boolean sdkLogEnable) {
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }

    /***
     * The minimum supported OS version for this SDK is API Level 16 (Android 4.1 Jelly Bean).
     */
    @Override
    public int getMinOsVersion() {
        return 16;
    }

    /**
     * @return Hillsmobi SDK version
     */
    @NonNull
    @Override
    public String getSdkVersion() {
        // A fixed string rather than a value read from the SDK, so it changes only when it is
        // edited here.
        return "8.0.7";
    }

}
