/*
 * Serves banner, interstitial and rewarded video ads through the publisher (DoubleClick) classes
 * of Google's Mobile Ads SDK. Each load method builds a request, adding an extras bundle when
 * AdHandler restricts data collection, and returns true at once. Outcomes arrive later through
 * mAdListener (banner and interstitial) or a rewarded-video listener, which pass them to the
 * AdAdapter base's handle methods. The banner view and rewarded video object are static, so every
 * instance shares them, while the interstitial belongs to one instance. The lifecycle overrides
 * pause, resume and destroy whichever shared ads exist.
 */
package com.xi.adhandler.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 * This adapter uses AdMob SDK version 17.1.2 .
 * Supports all of the specified ad types (banner, interstitial, rewarded video)
 */
public final class AdTrueAdapter extends AdAdapter {

	// class name from the SDK, identifies the SDK library
    public static final String SDK_CLASS_NAME = "com.google.android.gms.ads.doubleclick.PublisherAdView";
    // identify the ad network
    public static final int NETWORK_CODE = 528;
    // readable network name
    public static final String SDK_NAME = "AdTrue";

    private static final String TAG = "AdTrueAdapter";


    // the banner ad view
    private static PublisherAdView sAdView;
    // the rewarded video ad object
    private static RewardedVideoAd sRewardedVideoAd;
    // the interstitial ad object
    private PublisherInterstitialAd mInter;

    // shared listener for the banner and interstitial ads
    private AdListener mAdListener = new AdListener() {

        @Override
        public void onAdClosed() {
            XILog.d(TAG, "onAdClosed");
            handleAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // Each error code is only logged with a label. Every code, no fill included, ends in
            // handleAdLoadFailed.
            switch (i) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    XILog.w(TAG, "onAdFailedToLoad: INTERNAL_ERROR");
                    break;
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                    XILog.w(TAG, "onAdFailedToLoad: INVALID_REQUEST (probably wrong ad unit id)");
                    break;
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                    XILog.w(TAG, "onAdFailedToLoad: NETWORK_ERROR");
                    break;
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                    XILog.d(TAG, "onAdFailedToLoad: NO_FILL");
                    break;
                default:
                    XILog.w(TAG, "onAdFailedToLoad: UNKNOWN_ERROR");
                    break;
            }
            handleAdLoadFailed();
        }

        @Override
        public void onAdLeftApplication() {
            XILog.d(TAG, "onAdLeftApplication");
            // Leaving the application is reported to the base as a close.
            handleAdClosed();
        }

        @Override
        public void onAdLoaded() {
            XILog.d(TAG, "onAdLoaded");
            // Because banner and interstitial share this listener, the network type picks the
            // path. A banner passes its view so the base can place it; other types report a plain
            // load.
            if (getNetworkType() == AdAdapterWrapper.AD_NETWORK_BANNER) {
                handleAdLoaded(sAdView);
            } else {
                handleAdLoaded();
            }
        }

        @Override
        public void onAdClicked() {
            XILog.d(TAG, "onAdClicked");
            handleAdClicked();
        }

        @Override
        public void onAdOpened() {
			// onAdOpened is reported as the ad impression
            XILog.d(TAG, "onAdImpression");
            handleAdShown();
        }
    };

    public AdTrueAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings settings) {
        // Only app callbacks are registered here; this adapter makes no SDK initialization call of
        // its own.
        registerForAppCallbacks();
    }

    //============== AD basic callbacks handling

    @Override
    protected void onPause(Activity activity) {
        // Either shared ad may not have been loaded yet, and the banner is null after releaseAd,
        // so each one is checked.
        if (sAdView != null) {
            sAdView.pause();
        }
        if (sRewardedVideoAd != null) {
            sRewardedVideoAd.pause(activity);
        }
    }

    @Override
    protected void onResume(Activity activity) {
        if (sAdView != null) {
            sAdView.resume();
        }
        if (sRewardedVideoAd != null) {
            sRewardedVideoAd.resume(activity);
        }
    }

    @Override
    protected void onDestroy(Activity activity) {
        // only the rewarded video ad is destroyed here
        if (sRewardedVideoAd != null) {
            sRewardedVideoAd.destroy(activity);
        }
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // SDK logging is not configured by this adapter
    }

    //============== AD NETWORK SPECIFIC FUNCTIONALITY ======================//


    @SuppressLint("MissingPermission")
    @Override
    public boolean loadBannerAd(Activity activity) {

        // A new view is built on every call and replaces the static one for all instances.
        sAdView = new PublisherAdView(activity);

        RelativeLayout.LayoutParams lp = getBannerLayoutParams();

        sAdView.setAdListener(mAdListener);
        // Uses the leaderboard size on tablets and the standard banner size otherwise.
        sAdView.setAdSizes(isTablet() ? AdSize.LEADERBOARD : AdSize.BANNER);
        sAdView.setAdUnitId(param1());
        sAdView.setLayoutParams(lp);

        // check if we restrict data collection
        PublisherAdRequest request;
        if (AdHandler.shouldRestrictDataCollection()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            request = new PublisherAdRequest.Builder().build();
        }

        // Returns right after starting the load; success or failure arrives later through
        // mAdListener.
        sAdView.loadAd(request);

        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean loadInterstitialAd(Activity activity) {

        mInter = new PublisherInterstitialAd(activity);
        mInter.setAdListener(mAdListener);
        // check if we restrict data collection
        PublisherAdRequest request;
        if (AdHandler.shouldRestrictDataCollection()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            request = new PublisherAdRequest.Builder().build();
        }
        // param2 set to true selects the test ad unit id
        mInter.setAdUnitId(Boolean.parseBoolean(param2()) ? "/6499/example/interstitial" : param1());
        mInter.loadAd(request);

        return true;
    }


    @Override
    public boolean isInterstitialAdLoaded() {
        // The null check covers calls made before the first interstitial load.
        return mInter != null && mInter.isLoaded();
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Expects loadInterstitialAd to have run, since mInter is null until then;
        // isInterstitialAdLoaded is the matching check.
        mInter.show();
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {

        // The SDK hands back its shared rewarded video object, kept in the static field. A new
        // listener is set on it at every load.
        sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

        sRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                XILog.d(TAG, "onRewardedVideoAdLoaded");
                handleAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                XILog.d(TAG, "onRewardedVideoAdOpened");
                handleAdShown();
            }

            @Override
            public void onRewardedVideoStarted() {
                // Start, completion and leaving the app are only logged. The reward itself is
                // reported through onRewarded, and the close through onRewardedVideoAdClosed.
                XILog.d(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                XILog.d(TAG, "onRewardedVideoAdClosed");
                handleAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                XILog.d(TAG, "onRewarded");
                handleAdRewarded();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                XILog.d(TAG, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                switch (i) {
                    case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                        XILog.w(TAG, "onRewardedVideoAdFailedToLoad: INTERNAL_ERROR");
                        break;
                    case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                        XILog.w(TAG, "onRewardedVideoAdFailedToLoad: INVALID_REQUEST (probably wrong ad unit id)");
                        break;
                    case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                        XILog.w(TAG, "onRewardedVideoAdFailedToLoad: NETWORK_ERROR");
                        break;
                    case PublisherAdRequest.ERROR_CODE_NO_FILL:
                        XILog.d(TAG, "onRewardedVideoAdFailedToLoad: NO_FILL");
                        break;
                    default:
                        XILog.w(TAG, "onRewardedVideoAdFailedToLoad: UNKNOWN_ERROR");
                        break;
                }
                handleAdLoadFailed();
            }

            @Override
            public void onRewardedVideoCompleted() {
                XILog.d(TAG, "onRewardedVideoCompleted");
            }
        });

        // check if we restrict data collection
        PublisherAdRequest request;
        if (AdHandler.shouldRestrictDataCollection()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            request = new PublisherAdRequest.Builder().build();
        }
        // param2 set to true selects the test ad unit id
        sRewardedVideoAd.loadAd(Boolean.parseBoolean(param2()) ? "/6499/example/rewarded-video" : param1(), request);
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return sRewardedVideoAd != null && sRewardedVideoAd.isLoaded();
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        // Expects loadRewardedVideoAd to have set sRewardedVideoAd; isRewardedVideoAdLoaded is the
        // matching check.
        sRewardedVideoAd.show();
        return true;
    }


    @Override
    public void releaseAd() {
        // Only the banner is released here. Nulling the field makes later pause, resume and
        // release calls skip it.
        if (sAdView != null) {
            sAdView.destroy();
            sAdView = null;
        }
    }


    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }

    @Override
    public int getMinOsVersion() {
        return 9;
    }

    @Override
    public String getSdkVersion() {
        // fixed SDK version
        return "17.1.2";
    }
}
