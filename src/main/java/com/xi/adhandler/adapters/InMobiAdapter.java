/*
 * Adapts InMobi banners and interstitials to the AdAdapter lifecycle. onCreate builds a GDPR
 * consent JSON object from AdHandler.shouldRestrictDataCollection() and initializes the SDK with
 * param1. Both load methods parse param2 as a numeric placement id; if parsing fails they report
 * handleAdLoadFailed and create no ad object. A banner is built with auto-refresh off, sized from
 * the base class's banner width and height, handed to addBannerAdView and then loaded. An
 * interstitial gets a fresh object and listener on every load, and showInterstitialAd uses
 * whatever the last load created. releaseAd drops both references.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InMobiAdapter extends AdAdapter {

    private static final String TAG = "InmobiAdapter";

    public static final String SDK_NAME = "InMobi";
    public static final int NETWORK_CODE = 103;
    public static final String SDK_CLASS_NAME = "com.inmobi.ads.InMobiBanner";

    /**
     * Replaced on each loadBannerAd and set to null by releaseAd.
     */
    private InMobiBanner mBanner = null;
    /**
     * Cleared at the start of every loadInterstitialAd and by releaseAd; isInterstitialAdLoaded
     * reads it.
     */
    private InMobiInterstitial mInterstitial = null;

    public InMobiAdapter(AdNetworkSettings networkSetting, Activity activity) {
        super(networkSetting, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        InMobiSdk.setLogLevel(enabled ? InMobiSdk.LogLevel.DEBUG: InMobiSdk.LogLevel.ERROR);
    }

    @Override
    public String getSdkVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings ans) {
        // When data collection is restricted this yields gdpr_consent_available false and gdpr
        // "1"; otherwise true and "0". If a put fails, the trace is printed and init still runs
        // with the keys added so far.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", !AdHandler.shouldRestrictDataCollection());
            consentObject.put("gdpr", AdHandler.shouldRestrictDataCollection() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(activity, ans.param1, consentObject);
    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        AdNetworkSettings ans = getNetworkSettings();
        long placementId;
        try {
            // Example: param2 "12345" gives 12345; "abc", an empty string or null all throw
            // NumberFormatException and take the failure branch.
            placementId = Long.parseLong(ans.param2);
        } catch (NumberFormatException e) {
            XILog.w(TAG, "loadBannerAd Invalid placement id (param2) [" + ans.param2 + "] " + e);
            handleAdLoadFailed();
            // The failure has already been reported synchronously through handleAdLoadFailed, and
            // mBanner keeps its earlier value.
            return true;
        }

        XILog.d(TAG, "loadBannerAd propID: [" + ans.param1 + "] placID: [" + placementId + "]");
        mBanner = new InMobiBanner(activity, placementId);
        // With auto-refresh off, the banner keeps one creative until the next loadBannerAd builds
        // a new view.
        mBanner.setEnableAutoRefresh(false);
        // Width and height come from getBannerWidth() and getBannerHeight() passed through
        // AdUtils.toPixelUnits, then are written onto the base class's layout params.
        RelativeLayout.LayoutParams lp = getBannerLayoutParams();
        lp.width = AdUtils.toPixelUnits(activity, getBannerWidth());
        lp.height = AdUtils.toPixelUnits(activity, getBannerHeight());
        mBanner.setLayoutParams(lp);
        mBanner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner ad) {
                XILog.d(TAG, "onAdLoadSucceeded");
                // Unlike the interstitial path, the loaded banner view itself is passed to
                // handleAdLoaded.
                handleAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                XILog.w(TAG, "onAdLoadFailed " + status.getMessage());
                handleAdLoadFailed();
            }

            @Override
            public void onAdDisplayed(InMobiBanner ad) {
                // Display is only logged; no shown event is forwarded for banners.
                XILog.d(TAG, "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner ad) {
                XILog.d(TAG, "onAdDismissed");
                handleAdClosed();
            }

            @Override
            public void onAdInteraction(InMobiBanner ad, Map<Object, Object> map) {
                XILog.d(TAG, "onAdInteraction");
                handleAdClicked();
            }

            @Override
            public void onUserLeftApplication(InMobiBanner ad) {
                XILog.d(TAG, "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> map) {
                XILog.d(TAG, "onAdRewardActionCompleted");
            }
        });
        // The view is handed to addBannerAdView before load() starts, so it is already in place
        // when onAdLoadSucceeded arrives.
        addBannerAdView(mBanner);
        mBanner.load();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(Activity activity) {
        // Clearing first means isInterstitialAdLoaded returns false if param2 fails to parse
        // below.
        mInterstitial = null;
        AdNetworkSettings ans = getNetworkSettings();
        long placementId;
        try {
            placementId = Long.parseLong(ans.param2);
        } catch (NumberFormatException e) {
            XILog.w(TAG, "loadInterstitialAd Invalid placement id (param2) [" + ans.param2 + "] " + e);
            handleAdLoadFailed();
            return true;
        }

        XILog.d(TAG, "loadInterstitialAd propID: [" + ans.param1 + "] placID: [" + placementId + "]");
        mInterstitial = new InMobiInterstitial(activity, placementId, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                XILog.w(TAG, "onAdLoadFailed " + status.getMessage());
                handleAdLoadFailed();
            }

            @Override
            public void onAdReceived(InMobiInterstitial ad) {
                // Receipt is only logged; the base class learns of success only from
                // onAdLoadSucceeded.
                XILog.d(TAG, "onAdReceived");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                XILog.d(TAG, "onAdLoadSucceeded");
                handleAdLoaded();
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> map) {
                XILog.d(TAG, "onAdRewardActionCompleted");
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial ad) {
                XILog.w(TAG, "onAdDisplayFailed");
                // A display failure is reported through handleAdLoadFailed rather than
                // handleAdClosed.
                handleAdLoadFailed();
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial ad) {
                XILog.d(TAG, "onAdWillDisplay");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad) {
                XILog.d(TAG, "onAdDisplayed");
                handleAdShown();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> map) {
                XILog.d(TAG, "onAdInteraction");
                handleAdClicked();
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                XILog.d(TAG, "onAdDismissed");
                handleAdClosed();
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial ad) {
                XILog.d(TAG, "onUserLeftApplication");
            }
        });
        mInterstitial.load();
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Relies on the object created by the last loadInterstitialAd.
        mInterstitial.show();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // False before any load, after a param2 parse failure, after releaseAd, or while the SDK
        // reports not ready.
        return (mInterstitial != null && mInterstitial.isReady());
    }

    @Override
    public void releaseAd() {
        // Only the references are cleared; the banner view is not removed here.
        if (mInterstitial != null) {
            mInterstitial = null;
        }
        if (mBanner != null) {
            mBanner = null;
        }
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 3;
    }
}
