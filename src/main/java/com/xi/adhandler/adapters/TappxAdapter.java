/*
 * Adapts the Tappx SDK to the AdAdapter contract for banners and interstitials, both keyed by
 * param1. onCreate sets privacy state once: it disables the SDK's automatic disclaimer and grants
 * or denies personal-info consent according to AdHandler.shouldRestrictDataCollection. Each load
 * builds a new banner or interstitial and attaches a listener that forwards SDK events to the base
 * class handle* methods. An interstitial is shown only through showInterstitialAd after a load,
 * and releaseAd destroys whichever objects exist.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.tappx.sdk.android.BuildConfig;
import com.tappx.sdk.android.Tappx;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 *  Tappx Adapter Class
 */

public final class TappxAdapter extends AdAdapter {

    public final static int NETWORK_CODE = 542;
    public final static String SDK_NAME = "Tappx";
    public final static String SDK_CLASS_NAME = "com.tappx.sdk.android.Tappx";
    private final static String TAG = "TappxAdapter";

    /**
     * Banner from the latest banner load. It is null until then and after releaseAd.
     */
    private TappxBanner mBanner = null;
    /**
     * Interstitial from the latest interstitial load. isInterstitialAdLoaded treats null as not
     * loaded.
     */
    private TappxInterstitial mInter = null;

    public TappxAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }

    /**
     * Left empty, so the logging setting has no effect on this network.
     */
    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {

    }


    @Override
    public String getSdkVersion() {
        // Reads the version through the base class helper from the static SDK_VERSION field of the
        // Tappx BuildConfig class.
        return readStaticString(BuildConfig.class, "SDK_VERSION");
    }

    @Override
    public void onCreate(Activity activity, final AdNetworkSettings networkSettings) {
        // Turns off the SDK's own disclaimer, so consent comes only from the explicit grant or
        // deny below.
        Tappx.getPrivacyManager(activity).setAutoPrivacyDisclaimerEnabled(false);

        // When the handler restricts data collection, consent is denied; otherwise it is granted.
        // The choice is made once, in onCreate.
        if (AdHandler.shouldRestrictDataCollection())
            Tappx.getPrivacyManager(activity).denyPersonalInfoConsent();
        else
            Tappx.getPrivacyManager(activity).grantPersonalInfoConsent();
    }

    @Override
    public boolean loadBannerAd(Activity activity) {
        mBanner = new TappxBanner(activity, param1());
        // The size is chosen by device class: 728x90 on a tablet, 320x50 otherwise.
        mBanner.setAdSize(isTablet() ? TappxBanner.AdSize.BANNER_728x90 : TappxBanner.AdSize.BANNER_320x50);
        // Auto refresh is off, so a new banner ad appears only through another loadBannerAd call.
        mBanner.setEnableAutoRefresh(false);
        mBanner.setListener(new TappxBannerListener() {
            @Override
            public void onBannerLoaded(TappxBanner banner) {
                XILog.d(TAG, "onBannerLoaded");
                // Passes the banner view to the base class along with the loaded event, unlike the
                // interstitial path, which passes no view.
                handleAdLoaded(mBanner);
            }

            @Override
            public void onBannerLoadFailed(TappxBanner banner, TappxAdError error) {
                XILog.d(TAG, "onBannerLoadFailed: " + error.toString());
                // Any load error becomes a plain load failure. The error is only logged.
                handleAdLoadFailed();
            }

            @Override
            public void onBannerClicked(TappxBanner banner) {
                XILog.d(TAG, "onBannerClicked");
                handleAdClicked();
            }

            @Override
            public void onBannerExpanded(TappxBanner banner) {
                XILog.d(TAG, "onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(TappxBanner banner) {
                XILog.d(TAG, "onBannerCollapsed");
            }
        });
        mBanner.loadAd();
        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        mInter = new TappxInterstitial(activity, param1());
        // Auto show is off, so a loaded interstitial waits for showInterstitialAd instead of
        // appearing as soon as it is ready.
        mInter.setAutoShowWhenReady(false);
        mInter.setListener(new TappxInterstitialListener() {
            @Override
            public void onInterstitialLoaded(TappxInterstitial interstitial) {
                XILog.d(TAG, "onInterstitialLoaded");
                handleAdLoaded();
            }

            @Override
            public void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError error) {
                XILog.d(TAG, "onInterstitialLoadFailed: " + error.toString());
                handleAdLoadFailed();
            }

            @Override
            public void onInterstitialShown(TappxInterstitial interstitial) {
                XILog.d(TAG, "onInterstitialShown");
                handleAdShown();
            }

            @Override
            public void onInterstitialClicked(TappxInterstitial interstitial) {
                XILog.d(TAG, "onInterstitialClicked");
                handleAdClicked();
            }

            @Override
            public void onInterstitialDismissed(TappxInterstitial interstitial) {
                XILog.d(TAG, "onInterstitialDismissed");
                handleAdClosed();
            }
        });
        mInter.loadAd();
        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // Expects a prior loadInterstitialAd call. The shown and dismissed events come back
        // through the interstitial listener.
        mInter.show();
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // Loaded means an interstitial object exists and the SDK reports it ready.
        return mInter != null && mInter.isReady();
    }

    @Override
    public void releaseAd() {
        // Each object is destroyed and cleared independently, so this works whether one, both or
        // neither was loaded.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInter != null) {
            mInter.destroy();
            mInter = null;
        }
    }

    @Override
    public int getMinOsVersion() {
        return 16;
    }

    @Override
    public int getSupportedNetworkTypes() {
        // banner and interstitial
        return 3;
    }

}
