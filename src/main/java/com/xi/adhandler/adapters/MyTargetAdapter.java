/*
 * Connects the myTarget SDK to the AdAdapter framework. onCreate passes the user's consent to the
 * SDK. The banner view is kept in a static field, so the latest loadBannerAd from any instance
 * replaces it and releaseAd destroys it. Interstitial and rewarded ads both use InterstitialAd,
 * and they differ only in that the rewarded listener reports a reward when the video completes.
 * Slot ids are parsed as integers from the param strings, so a non-numeric param makes the load
 * method throw NumberFormatException.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.os.Build;

import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.MyTargetVersion;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

public final class MyTargetAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 531;
    public static final String SDK_NAME = "MyTarget";

    public static final String SDK_CLASS_NAME = "com.my.target.ads.MyTargetView";

    private static final String TAG = "MyTargetAdapter";

    /**
     * Static and shared by every instance. A banner load from any adapter overwrites it, and
     * releaseAd from any adapter destroys the current one.
     */
    private static MyTargetView sAdView;
    private InterstitialAd mInterAd;
    /**
     * Rewarded video is also an InterstitialAd, kept separate from mInterAd so the two can be
     * loaded independently.
     */
    private InterstitialAd mRewardedAd;

    @Override
    public int getMinOsVersion() {
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }
    @Override
    public void setSdkLogEnabled(Activity activity, boolean show) {
        // Not implemented
    }

    @Override
    public String getSdkVersion() {
        return readStaticString(MyTargetVersion.class, "VERSION");
    }

    public MyTargetAdapter(AdNetworkSettings networkSettings, Activity parentActivity) {
        super(networkSettings, parentActivity);
    }

    @Override
    public void onCreate(Activity parentActivity, AdNetworkSettings settings) {
        // Consent is the inverse of the restriction: if data collection is restricted, consent is
        // false. It is set once at creation, before any load.
        MyTargetPrivacy.setUserConsent(!AdHandler.shouldRestrictDataCollection());
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        sAdView = new MyTargetView(activity);
        // Tablets pass param2 and phones pass param1, each parsed to an int, together with the
        // device-dependent second argument. For example, param1 "12345" on a phone gives slot
        // 12345.
        sAdView.init(Integer.parseInt(isTablet() ? param2() : param1()), isTablet() ? 2 : 0, false);
        sAdView.setListener(new MyTargetView.MyTargetViewListener() {
            @Override
            public void onLoad(MyTargetView myTargetView) {
                XILog.d(TAG, "onLoad");
                handleAdLoaded(myTargetView);
            }

            @Override
            public void onNoAd(String s, MyTargetView myTargetView) {
                XILog.d(TAG, "onNoAd: " + s);
                handleAdLoadFailed();
            }

            @Override
            public void onClick(MyTargetView myTargetView) {
                XILog.d(TAG, "onClick");
                handleAdClicked();
            }
        });
        sAdView.load();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(Activity parentActivity) {
        // The slot always comes from param1, whatever the device type.
        mInterAd = new InterstitialAd(Integer.parseInt(param1()), parentActivity);
        mInterAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(final InterstitialAd interstitialAd) {
                XILog.d(TAG, "onLoad");
                handleAdLoaded();
            }

            @Override
            public void onNoAd(String reason, InterstitialAd interstitialAd) {
                XILog.d(TAG, "onNoAd");
                handleAdLoadFailed();
            }

            @Override
            public void onClick(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onClick");
                handleAdClicked();
            }

            @Override
            public void onDisplay(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onDisplay");
                handleAdShown();
            }

            @Override
            public void onDismiss(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onDismiss");
                handleAdClosed();
            }

            // For plain interstitials, video completion is only logged and gives no reward.
            @Override
            public void onVideoCompleted(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onVideoCompleted");
            }
        });
        mInterAd.load();
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity parentActivity) {
        // Requires loadInterstitialAd to have created mInterAd first.
        mInterAd.show();
        return true;
    }

    @Override
    public boolean loadRewardedVideoAd(Activity parentActivity) {
        mRewardedAd = new InterstitialAd(Integer.parseInt(param1()), parentActivity);
        mRewardedAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(final InterstitialAd interstitialAd) {
                XILog.d(TAG, "onLoad");
                handleAdLoaded();
            }

            @Override
            public void onNoAd(String reason, InterstitialAd interstitialAd) {
                XILog.d(TAG, "onNoAd");
                handleAdLoadFailed();
            }

            @Override
            public void onClick(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onClick");
                handleAdClicked();
            }

            @Override
            public void onDisplay(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onDisplay");
                handleAdShown();
            }

            @Override
            public void onDismiss(InterstitialAd interstitialAd) {
                XILog.d(TAG, "onDismiss");
                handleAdClosed();
            }

            @Override
            public void onVideoCompleted(InterstitialAd interstitialAd) {
                // The reward fires on completion, and the close still arrives separately through
                // onDismiss.
                XILog.d(TAG, "onVideoCompleted");
                handleAdRewarded();
            }
        });
        mRewardedAd.load();
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity parentActivity) {
        // Requires loadRewardedVideoAd to have created mRewardedAd first.
        mRewardedAd.show();
        return true;
    }

    @Override
    public void releaseAd() {
        // Only the banner is destroyed. The interstitial and rewarded objects stay referenced
        // until the next load replaces them.
        if (sAdView != null) {
            sAdView.destroy();
            sAdView = null;
        }
    }

}
