/*
 * Connects the Audience Network SDK to the AdAdapter contract for banner, interstitial and
 * rewarded video ads. onCreate initializes the SDK. Each load method builds a new SDK ad object,
 * attaches a listener and starts loading. The listener callbacks turn SDK events into the base
 * class's handleAdLoaded, handleAdLoadFailed, handleAdShown, handleAdClicked, handleAdClosed and
 * handleAdRewarded calls. The three ad fields keep the live objects between load, show and
 * releaseAd, so a show call depends on an earlier load of the same kind on this adapter.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

@SuppressWarnings({"squid:CallToDeprecatedMethod", "squid:S3385", "squid:S1192"})
public final class AudienceAdapter extends AdAdapter {
    private static final String TAG = AudienceAdapter.class.getSimpleName();

    public static final String SDK_NAME = "Audience";
    public static final String SDK_CLASS_NAME = "com.facebook.ads.AdView";
    public static final int NETWORK_CODE = 465;

    // Each of these stays null until its load method runs and is set back to null by releaseAd;
    // every load replaces the field with a new SDK object.
    private AdView mAdBannerView = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardedVideoAd mRewardedVideoAd = null;

    public AudienceAdapter(@NonNull AdNetworkSettings adNetworkSettings,
                           @NonNull Activity activity) {
        super(adNetworkSettings, activity);
    }

    /**
     * @return Audience Network SDK version
     */
    @NonNull
    @Override
    public String getSdkVersion() {
        // The version is read by name from the SDK's own BuildConfig, so the reported value
        // follows whichever SDK build is linked rather than a string kept here.
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    protected void onCreate(@NonNull Activity activity, @NonNull AdNetworkSettings adNetworkSettings) {
        // The application context is passed rather than the activity, so SDK initialization does
        // not hold on to this particular activity.
        AudienceNetworkAds.initialize(activity.getApplicationContext());
    }

    /**
     * Request to load the banner ad
     *
     * @param activity the Activity context.
     */
    @Override
    public boolean loadBannerAd(@NonNull final Activity activity) {
        AdNetworkSettings adNetworkSettings = getNetworkSettings();

        // banner ad
        try {
            // Tablets request the 90-dp-tall banner and other devices the 50-dp one; param1 from
            // the network settings is the placement id argument of AdView.
            mAdBannerView = new AdView(activity, adNetworkSettings.param1,
                    isTablet() ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
            // Layout params come from the base class, so sizing stays the same across adapters
            // that use getBannerLayoutParams.
            mAdBannerView.setLayoutParams(getBannerLayoutParams());

            // wrap the ad view in a container that is handed over once loaded
            final LinearLayout linearLayout = new LinearLayout(activity);
            // onAdLoaded hands over this container rather than the AdView itself, so the receiver
            // gets a LinearLayout holding the banner.
            linearLayout.addView(mAdBannerView);

            mAdBannerView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    XILog.w(TAG, "onError " + adError.toString());
                    handleAdLoadFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    XILog.d(TAG, "onAdLoaded");
                    handleAdLoaded(linearLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    XILog.d(TAG, "onAdClicked");
                    handleAdClicked();
                }

                // For banners an impression is only logged; it is not reported through
                // handleAdShown.
                @Override
                public void onLoggingImpression(Ad ad) {
                    XILog.d(TAG, "onLoggingImpression");
                }
            });
            // Loading is asynchronous: the outcome arrives later through onAdLoaded or onError,
            // not through this method's return value.
            mAdBannerView.loadAd();
        } catch (Exception e) {
            // An exception while building or loading the banner is only logged; this path makes no
            // handle call of its own.
            XILog.e(TAG, e.toString());
        }
        // Returns true in every case, including after a caught exception.
        return true;
    }

    /**
     * Loads the interstitial ad provided by this adapter
     *
     * @param activity the parent Activity
     */
    @Override
    public boolean loadInterstitialAd(@NonNull final Activity activity) {
        AdNetworkSettings adNetworkSettings = getNetworkSettings();

        // param1 is again the placement id, and the new object replaces any earlier interstitial
        // held in the field.
        mInterstitialAd = new InterstitialAd(activity, adNetworkSettings.param1);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                XILog.d(TAG, "onInterstitialDisplayed");
                // The SDK's displayed and dismissed events are what map to shown and closed for
                // interstitials.
                handleAdShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                XILog.d(TAG, "onInterstitialDismissed");
                handleAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                XILog.w(TAG, "Interstitial onError: " + adError.getErrorMessage());
                handleAdLoadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                XILog.d(TAG, "Interstitial onAdLoaded");
                handleAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                XILog.d(TAG, "Interstitial onAdClicked");
                handleAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                XILog.d(TAG, "onLoggingImpression");
            }
        });
        mInterstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean showInterstitialAd(@NonNull final Activity activity) {
        // Requires an earlier loadInterstitialAd, because the field is only set there. When show()
        // returns false the failure is only logged and true is still returned.
        if (!mInterstitialAd.show()) {
            XILog.w(TAG, "showInterstitialAd Failed to display Interstitial");
        }
        return true;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // The null check covers both the case where nothing has been loaded yet and the case after
        // releaseAd.
        return mInterstitialAd != null &&
                mInterstitialAd.isAdLoaded();
    }

    @Override
    public boolean loadRewardedVideoAd(@NonNull Activity activity) {
        // Here the placement id comes from the param1() helper rather than from the settings field
        // read in the other load methods.
        mRewardedVideoAd = new RewardedVideoAd(activity, param1());
        mRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                XILog.w(TAG, "onError: " + adError.getErrorMessage());
                handleAdLoadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                XILog.d(TAG, "onAdLoaded");
                handleAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                XILog.d(TAG, "onAdClicked");
                handleAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                XILog.d(TAG, "onLoggingImpression");
                // This listener has no displayed callback, so for rewarded video the impression
                // event is what reports the ad as shown.
                handleAdShown();
            }

            @Override
            public void onRewardedVideoCompleted() {
                XILog.d(TAG, "onRewardedVideoCompleted");
                // Completion of the video is the only event that triggers handleAdRewarded.
                handleAdRewarded();
            }

            @Override
            public void onRewardedVideoClosed() {
                XILog.d(TAG, "onRewardedVideoClosed");
                handleAdClosed();
            }
        });

        mRewardedVideoAd.loadAd();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return mRewardedVideoAd != null &&
                mRewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean showRewardedVideoAd(@NonNull Activity activity) {
        // The return value of show() is not checked, and an earlier loadRewardedVideoAd is
        // required for the field to be set.
        mRewardedVideoAd.show();
        return true;
    }

    @Override
    public void releaseAd() {
        // Each listener is cleared before destroy, so SDK callbacks that arrive late cannot reach
        // the handle methods after release.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        if (mAdBannerView != null) {
            mAdBannerView.setAdListener(null);
            mAdBannerView.destroy();
            mAdBannerView = null;
        }

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.setAdListener(null);
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
    }

    @Override
    public void setSdkLogEnabled(@NonNull Activity activity, boolean sdkLogEnable) {
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 7;
    }
}
