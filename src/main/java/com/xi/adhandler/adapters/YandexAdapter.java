/*
 * Adapts the Yandex Mobile Ads SDK to the AdAdapter base for banner and interstitial ads. onCreate
 * activates AppMetrica using settings.param2 as the API key, while both load paths use param1 as
 * the Yandex block id. Each load method builds a fresh SDK object, attaches a listener that turns
 * SDK callbacks into the base class's handle* calls, and then starts the request. Results
 * therefore arrive asynchronously through those callbacks. releaseAd detaches both listeners and
 * drops both references.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;
import com.yandex.mobile.ads.MobileAds;

public final class YandexAdapter extends AdAdapter {
    public static final String SDK_NAME = "Yandex";
    public static final int NETWORK_CODE = 0x1F5;
    public static final String SDK_CLASS_NAME = "com.yandex.mobile.ads.AdView";

    private static final String TAG = "YandexAdapter";

    private InterstitialAd mInterstitialAd = null;
    private AdView mAdView = null;

    public YandexAdapter(final AdNetworkSettings networkSettings, final Activity activity) {
        super(networkSettings, activity);
    }

    /* Print log for Yandex SDK */
    @Override
    public void setSdkLogEnabled(final Activity activity, final boolean isEnabled) {
        // Only the flag is used; the activity argument is ignored because Yandex logging is a
        // global switch.
        MobileAds.enableLogging(isEnabled);
    }

    @Override
    public String getSdkVersion()
    {
        return MobileAds.getLibraryVersion();
    }

    @Override
    public void onCreate(final Activity activity, final AdNetworkSettings settings)
    {
        // newConfigBuilder takes the Metrica API key, so param2 must hold that key rather than the
        // block id used for ads.
        final YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(settings.param2)
                .build();

        //  init metrica
        YandexMetrica.activate(activity, config);

        // Auto-tracking is registered on the Application, so it follows every activity's
        // lifecycle, not just the one passed in.
        YandexMetrica.enableActivityAutoTracking(activity.getApplication());
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        final AdNetworkSettings networkSettings = this.getNetworkSettings();

        // Each call builds a new view and overwrites the field, so only the latest banner is
        // reachable by releaseAd.
        mAdView = new AdView(activity);
        mAdView.setLayoutParams(getBannerLayoutParams());
        mAdView.setBlockId(networkSettings.param1);
        // The size is chosen by device class: a tablet requests a 728x90 leaderboard, and anything
        // else requests a 320x50 phone banner.
        mAdView.setAdSize(isTablet() ? AdSize.BANNER_728x90 : AdSize.BANNER_320x50);
        mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener()
        {
            @Override
            public void onAdLoaded()
            {
                XILog.d(TAG, "onAdLoaded");

                // The loaded view is passed on with the event, unlike the interstitial path, so
                // the caller can place the banner.
                handleAdLoaded(mAdView);
            }

            @Override
            public void onAdFailedToLoad(final AdRequestError adRequestError)
            {
                XILog.w(TAG, "onAdFailedToLoad " + adRequestError.getDescription() + " " + adRequestError.getCode());

                handleAdLoadFailed();
            }

            @Override
            public void onAdOpened()
            {
                XILog.d(TAG, "onAdOpened");

                // An opened banner is reported as a click; no separate click callback is used.
                handleAdClicked();
            }

            @Override
            public void onAdLeftApplication()
            {
                // Leaving the app is only logged and produces no base-class event, so it is not
                // counted as a click or a close.
                XILog.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed()
            {
                XILog.d(TAG, "onAdClosed");

                handleAdClosed();
            }
        });

        // Creating an ad targeting request
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad request
        mAdView.loadAd(adRequest);

        // True only means the request was issued; success or failure is reported later through the
        // listener.
        return true;
    }

    @Override
    public boolean loadInterstitialAd(final Activity activity) {
        final AdNetworkSettings networkSettings = this.getNetworkSettings();

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setBlockId(networkSettings.param1);

        final AdRequest adRequest = new AdRequest.Builder().build();

        // Opened, left-application and closed are only logged here, while loaded, failed, shown
        // and dismissed drive the base-class events.
        mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            @Override
            public void onAdOpened()
            {
                XILog.d(TAG, "Interstitial onAdOpened");
            }

            @Override
            public void onAdLeftApplication()
            {
                XILog.d(TAG, "Interstitial onAdLeftApplication");
            }

            @Override
            public void onAdClosed()
            {
                XILog.d(TAG, "Interstitial onAdClosed");
            }

            @Override
            public void onInterstitialLoaded()
            {
                XILog.d(TAG, "Interstitial onInterstitialLoaded");

                handleAdLoaded();
            }

            @Override
            public void onInterstitialFailedToLoad(AdRequestError adRequestError)
            {
                XILog.w(TAG, "Interstitial onInterstitialFailedToLoad " + adRequestError.getDescription() + " " + adRequestError.getCode());

                handleAdLoadFailed();
            }

            @Override
            public void onInterstitialShown()
            {
                XILog.d(TAG, "Interstitial onInterstitialShown");

                handleAdShown();
            }

            @Override
            public void onInterstitialDismissed()
            {
                XILog.d(TAG, "Interstitial onInterstitialDismissed");

                handleAdClosed();
            }
        });

        mInterstitialAd.loadAd(adRequest);

        return true;
    }

    @Override
    public boolean showInterstitialAd(Activity activity) {
        // This relies on loadInterstitialAd having run first, since that call creates the
        // instance.
        mInterstitialAd.show();

        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // The null check covers both the state before any load and the state after releaseAd.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void releaseAd() {
        if (null != mInterstitialAd)
        {
            // The listener is cleared before the reference is dropped, so the SDK object no longer
            // holds a callback into this adapter.
            mInterstitialAd.setInterstitialEventListener(null);
            mInterstitialAd = null;
        }

        if (null != mAdView)
        {
            mAdView.setAdEventListener(null);
            mAdView = null;
        }
    }
    @Override
    public int getSupportedNetworkTypes()
    {
        // banner and interstitial
        return 3;
    }
}
