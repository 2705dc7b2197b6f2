/*
 * Connects the Google Mobile Ads SDK to the AdAdapter base class for banner, interstitial and
 * rewarded video ads. onCreate initializes the SDK with param1. Each load creates a fresh SDK
 * object, wires a listener that reports loaded, failed, opened, closed and rewarded events to the
 * base class, and starts a request from buildAdRequest, so the user's data-collection restriction
 * applies to every ad kind. Banner and interstitial share adListener, while rewarded video gets
 * its own listener. releaseAd detaches the listeners and drops all three SDK objects.
 */
package com.xi.adhandler.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class AdMobAdapter extends AdAdapter {
    public static final String SDK_NAME = "AdMob";
    public static final String SDK_CLASS_NAME = "com.google.android.gms.ads.AdView";
    public static final int NETWORK_CODE = 101;
    private static final String TAG = "AdMobAdapter";

    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardedVideoAd mRewardedVideoAd = null;

    /**
     * Shared by the banner and the interstitial; onAdLoaded always hands over mAdView, which is
     * the banner view when a banner load succeeds.
     */
    final AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            XILog.d(TAG, getNetworkTypeString() + " onAdClosed");
            handleAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            XILog.w(TAG, getNetworkTypeString() + " onAdFailedToLoad " + errorCode);
            handleAdLoadFailed();
        }

        @Override
        public void onAdLeftApplication() {
            XILog.d(TAG, getNetworkTypeString() + " onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            XILog.d(TAG, getNetworkTypeString() + " onAdOpened");
            handleAdShown();
        }

        @Override
        public void onAdLoaded() {
            XILog.d(TAG, getNetworkTypeString() + " onAdLoaded");
            handleAdLoaded(mAdView);
        }
    };

    public AdMobAdapter (AdNetworkSettings settings, Activity a) {
        super(settings, a);
    }

    @SuppressLint("MissingPermission")
    public void onCreate(Activity a, AdNetworkSettings nwSettings) {
        // param1 is passed to the SDK initializer here, and the banner, interstitial and rewarded
        // loads also use it as their ad unit id.
        MobileAds.initialize(a, nwSettings.param1);
    }

    @SuppressLint("MissingPermission")
    public boolean loadBannerAd(Activity a) {
        final AdNetworkSettings settings = getNetworkSettings();

        mAdView = new AdView(a);
        mAdView.setLayoutParams(getBannerLayoutParams());
        // Tablets get a LEADERBOARD banner and other devices the standard BANNER size.
        mAdView.setAdSize(isTablet() ? AdSize.LEADERBOARD : AdSize.BANNER);
        mAdView.setAdUnitId(settings.param1);
        // The listener is attached before loadAd, so the load result reaches this adapter.
        mAdView.setAdListener(adListener);

        // Returns true once the request starts; success or failure arrives later through
        // adListener.
        mAdView.loadAd(buildAdRequest());

        return true;
    }

    @SuppressLint("MissingPermission")
    public boolean loadInterstitialAd(Activity a) {
        AdNetworkSettings settings = getNetworkSettings();

        mInterstitialAd = new InterstitialAd(a);
        mInterstitialAd.setAdUnitId(settings.param1);

        AdRequest ar = buildAdRequest();
        mInterstitialAd.setAdListener(adListener);
        mInterstitialAd.loadAd(ar);

        return true;
    }

    public boolean showInterstitialAd(Activity a) {
		// Assumes a completed load. mInterstitialAd is null until loadInterstitialAd runs and
		// after releaseAd, so callers check isInterstitialAdLoaded first.
		mInterstitialAd.show();
        return true;
	}

    public boolean isInterstitialAdLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public String getSdkVersion() {
        return "17.1.2";
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity a) {
        // The listener is set on this instance before loadAd, so the load callbacks reach this
        // adapter.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(a);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
                XILog.d(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                XILog.d(TAG, "onRewardedVideoClosed");
                handleAdClosed();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                XILog.d(TAG, "onRewarded");
                handleAdRewarded();
            }

            @Override
            public void onRewardedVideoCompleted() {
                XILog.d(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                XILog.d(TAG, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                XILog.w(TAG, "onRewardedVideoAdFailedToLoad: " + i);
                handleAdLoadFailed();
            }
        });

        // The rewarded request also uses param1 as its ad unit id.
        mRewardedVideoAd.loadAd(param1(), buildAdRequest());
        return true;
    }

    /**
     * With collection restricted, the "npa" extra set to "1" asks AdMob for non-personalized ads.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AdHandler.shouldRestrictDataCollection()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // Inside this file the simple name AdMobAdapter means this class, so the SDK's
            // mediation adapter class is written out in full as the key for the extras bundle.
            builder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        // Null before the first load or after releaseAd, and that counts as not loaded.
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }

    @Override
    public boolean showRewardedVideoAd(Activity a) {
        mRewardedVideoAd.show();
        return true;
    }

    /**
     * Listeners are cleared before the references are dropped, so later SDK callbacks cannot reach
     * this adapter's handlers.
     */
    public void releaseAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener (null);
            mInterstitialAd = null;
        }
        if (mAdView != null) {
            mAdView.setAdListener (null);
            mAdView = null;
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd = null;
        }
    }

    public void setSdkLogEnabled(Activity a, boolean enabled) {
    }
}
