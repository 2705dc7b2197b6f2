/*
 * Adapts AppLovin MAX banners, interstitials and rewarded ads to the AdAdapter lifecycle. The
 * constructor sets wrapper options when settings are present, including a load timeout in
 * milliseconds taken from getTimeout(). onCreate sets user consent and then initializes the
 * AppLovin SDK. Each load method creates its SDK object once, using param1() as the ad unit id and
 * attaching a listener that forwards callbacks to the base class, and reuses it on later calls.
 * The show methods rely on the object created by the matching load, and releaseAd keeps all three
 * objects so they are reused.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class MaxAdapter extends AdAdapter {
    private static final String TAG = "MaxAdapter";

    public static final String SDK_NAME = "Max";
    public static final int NETWORK_CODE = 540;
    public static final String SDK_CLASS_NAME = "com.applovin.mediation.ads.MaxAdView";

    /**
     * Default timeouts in seconds; the constructor multiplies the chosen one by 1000.
     */
    private static final int BANNER_TIMEOUT = 15;
    private static final int INTER_TIMEOUT = 15;

    /**
     * Created lazily by loadBannerAd and never cleared, since releaseAd is empty.
     */
    private MaxAdView mBannerAdView = null;
    private MaxInterstitialAd mInterstitialAd = null;
    private MaxRewardedAd mRewardedAd = null;

    public MaxAdapter(AdNetworkSettings networkSetting, Activity activity) {
        super(networkSetting, activity);
        // Options are set only when settings are supplied; with null settings the constructor
        // stops after super.
        if (networkSetting != null) {
            // Every option is a flag of 1 except LOAD_TIMEOUT_MS, which takes getTimeout() times
            // 1000: with the default 15 seconds that is 15000 ms.
            setOption(AdAdapterWrapper.AdOption.DISABLE_NETWORK_ON_FAILURE, 1);
            setOption(AdAdapterWrapper.AdOption.LOAD_TIMEOUT_MS, getTimeout() * 1000);
            setOption(AdAdapterWrapper.AdOption.KEEP_BANNER_VIEW, 1);
            setOption(AdAdapterWrapper.AdOption.DISABLE_PRELOAD, 1);
            setOption(AdAdapterWrapper.AdOption.ENABLE_PRELOAD_ON_FAILURE, 1);
        }
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(AppLovinSdk.class, "VERSION");
    }

    /**
     * For banner network types this reads maxmed_banner_timeout, for any other type
     * maxmed_inter_timeout, each defaulting to 15 seconds.
     */
    private int getTimeout() {
        return getNetworkType() == AdAdapterWrapper.AD_NETWORK_BANNER ? getOptInt("maxmed_banner_timeout", BANNER_TIMEOUT)
        : getOptInt("maxmed_inter_timeout", INTER_TIMEOUT);
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings networkSettings) {
        // Consent is set before initializeSdk so the value is in place when the SDK starts; it is
        // true unless AdHandler.shouldRestrictDataCollection() returns true.
        AppLovinPrivacySettings.setHasUserConsent(!AdHandler.shouldRestrictDataCollection(), activity);

        // Initialize the AppLovin SDK
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Initialization only logs; loads do not wait on this callback.
                XILog.d(TAG, "onSdkInitialized");
            }
        });
    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        // Only the first call builds the view and calls loadAd; later calls skip loading and only
        // hand the existing view to addBannerAdView again.
        if (mBannerAdView == null) {
            // Create a MaxAdView, set the listener, and load an ad
            mBannerAdView = new MaxAdView(param1(), activity);
            // Width fills the parent and height is the getBannerHeight() value as it stands.
            mBannerAdView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getBannerHeight()));

            mBannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdExpanded");
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdCollapsed");
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdLoaded");
                    // The banner view itself is passed on, so the base class receives the view to
                    // display.
                    handleAdLoaded(mBannerAdView);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, int errorCode) {
                    XILog.w(TAG, getNetworkTypeString() + " onAdLoadFailed: " + errorCode);
                    handleAdLoadFailed();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdDisplayed");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    // Hidden and clicked events are only logged for banners; none is forwarded.
                    XILog.d(TAG, getNetworkTypeString() + " onAdHidden");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdClicked");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                    // Banner display failures are logged but not reported to the base class.
                    XILog.w(TAG, getNetworkTypeString() + " onAdDisplayFailed: " + errorCode);
                }
            });

            mBannerAdView.loadAd();
        }

        addBannerAdView(mBannerAdView);
        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        // The interstitial object is built once, but unlike the banner, loadAd runs on every call.
        if (mInterstitialAd == null) {
            mInterstitialAd = new MaxInterstitialAd(param1(), activity);
            mInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdLoaded");
                    handleAdLoaded();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, int errorCode) {
                    XILog.w(TAG, getNetworkTypeString() + " onAdLoadFailed: " + adUnitId + " errorCode:" + errorCode);
                    handleAdLoadFailed();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdDisplayed");
                    handleAdShown();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdHidden");
                    handleAdClosed();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdClicked");
                    handleAdClicked();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                    XILog.w(TAG, getNetworkTypeString() + " onAdDisplayFailed: " + errorCode);
                    // A display failure is reported through handleAdClosed, not
                    // handleAdLoadFailed.
                    handleAdClosed();
                }
            });
        }
        mInterstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Relies on mInterstitialAd having been created by loadInterstitialAd.
        mInterstitialAd.showAd();
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        if (mRewardedAd == null) {
            // The rewarded object is obtained from MaxRewardedAd.getInstance rather than a
            // constructor, keyed by param1(); the listener is attached only on this first call.
            mRewardedAd = MaxRewardedAd.getInstance(param1(), activity);
            mRewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onRewardedVideoCompleted");
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    XILog.d(TAG, getNetworkTypeString() + " onUserRewarded");
                    // Only onUserRewarded triggers handleAdRewarded; the video started and
                    // completed callbacks just log.
                    handleAdRewarded();
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdLoaded");
                    handleAdLoaded();
                }

                @Override
                public void onAdLoadFailed(String adUnitId, int errorCode) {
                    XILog.w(TAG, getNetworkTypeString() + " onAdLoadFailed: " + adUnitId + " errorCode:" + errorCode);
                    handleAdLoadFailed();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdDisplayed");
                    handleAdShown();
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdHidden");
                    handleAdClosed();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    XILog.d(TAG, getNetworkTypeString() + " onAdClicked");
                    handleAdClicked();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                    // Unlike the interstitial listener, a rewarded display failure is only logged
                    // and produces no close event.
                    XILog.w(TAG, getNetworkTypeString() + " onAdDisplayFailed: " + errorCode);
                }
            });
        }
        mRewardedAd.loadAd();
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        // Relies on mRewardedAd having been created by loadRewardedVideoAd.
        mRewardedAd.showAd();
        return true;
    }

    @Override
    public void activate() {
        // Defers entirely to the base implementation.
        super.activate();
    }

    @Override
    public void releaseAd() { }

    @Override
    public int getMinOsVersion() {
        return 16;
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }
}
