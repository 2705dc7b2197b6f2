/*
 * Adapts HyprMX rewarded placements to the AdAdapter lifecycle. onCreate reads a per-install user
 * id from private shared preferences, creating and storing a random UUID on first use, and
 * initializes the SDK with param1, that id and a consent status. loadRewardedVideoAd looks up the
 * placement named by param2(), attaches the one shared listener and starts loading; the listener
 * turns SDK callbacks into the base class's handleAd... calls. showRewardedVideoAd and
 * isRewardedVideoAdLoaded use the placement kept by the last load, and releaseAd drops it, so a
 * show needs an earlier load.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.hyprmx.android.BuildConfig;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXIf;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.UUID;

public final class HyprMxAdapter extends AdAdapter {
    private static final String TAG = "HyperMxAdapter";

    public static final String SDK_NAME = "HyprMX";
    public static final int NETWORK_CODE = 455;
    public static final String SDK_CLASS_NAME = "com.hyprmx.android.sdk.core.HyprMX";

    private static final String PREF_HYPRMX = "HyperMxAdapter_hyprmx_prefs";
    private static final String PREF_PARAM_USER_ID = "HyperMxAdapter_hyprmx_prefs_user_id";

    /**
     * Identifier passed to HyprMX at initialization; onCreate reads it from shared preferences, so
     * the same value is reused across restarts until the preferences are cleared.
     */
    private String userId;
    /**
     * Null until the first load and again after releaseAd; each loadRewardedVideoAd replaces it.
     */
    private Placement placement;

    /**
     * A single listener object serves every load; each callback logs and forwards to one
     * base-class handler, and the reward string is only logged while the integer amount is not
     * used.
     */
    private RewardedPlacementListener rewardedPlacementListener = new RewardedPlacementListener() {
        @Override
        public void onAdRewarded(Placement placement, String s, int i) {
            XILog.v(TAG, "onAdRewarded: " + s);
            handleAdRewarded();
        }

        @Override
        public void onAdStarted(Placement placementName) {
            XILog.v(TAG, "onAdStarted: " + placementName);
            handleAdShown();
        }

        @Override
        public void onAdClosed(Placement placementName, boolean finished) {
            XILog.v(TAG, "onAdClosed: " + placementName);
            handleAdClosed();
        }

        @Override
        public void onAdDisplayError(Placement placementName, HyprMXErrors hyprMXError) {
            XILog.w(TAG, "onAdDisplayError: " + hyprMXError);
            // A display error is reported through the same handleAdLoadFailed path as
            // onAdNotAvailable.
            handleAdLoadFailed();
        }

        @Override
        public void onAdAvailable(Placement placementName) {
            XILog.v(TAG, "onAdAvailable: " + placementName);
            handleAdLoaded();
        }

        @Override
        public void onAdNotAvailable(Placement placementName) {
            XILog.w(TAG, "onAdNotAvailable: " + placementName);
            handleAdLoadFailed();
        }
    };

    public HyprMxAdapter(AdNetworkSettings networkSetting, Activity activity) {
        super(networkSetting, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        HyprMXLog.enableDebugLogs(enabled);
    }

    @Override
    public String getSdkVersion() {
        // Passes the HyprMX BuildConfig class and the field name VERSION_NAME to the base helper
        // readStaticString.
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings networkSettings) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREF_HYPRMX, Context.MODE_PRIVATE);
        // The null default marks a first run or cleared preferences, which falls through to
        // generating a new id.
        userId = sharedPreferences.getString(PREF_PARAM_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // apply() writes in the background; the in-memory userId is used at once either way.
            sharedPreferences.edit().putString(PREF_PARAM_USER_ID, userId).apply();
        }

        // Consent is CONSENT_DECLINED when AdHandler.shouldRestrictDataCollection() is true and
        // CONSENT_GIVEN otherwise; the initialization listener only logs, so success or failure
        // changes no adapter state.
        HyprMX.INSTANCE.initialize(activity, networkSettings.param1, userId, AdHandler.shouldRestrictDataCollection()
                        ? ConsentStatus.CONSENT_DECLINED : ConsentStatus.CONSENT_GIVEN,
            new HyprMXIf.HyprMXInitializationListener() {
                @Override
                public void initializationComplete() {
                    XILog.v(TAG, "initializationComplete");
                }

                @Override
                public void initializationFailed() {
                    XILog.v(TAG, "initializationFailed");
                }
            });
    }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        // The placement name comes from param2(); any earlier placement reference is overwritten.
        placement = HyprMX.INSTANCE.getPlacement(param2());
        placement.setPlacementListener(rewardedPlacementListener).loadAd();
        // Returns true at once; whether an ad arrived is reported later through onAdAvailable or
        // onAdNotAvailable.
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        placement.showAd();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        // The null check covers calls made before the first load and after releaseAd.
        return placement != null && placement.isAdAvailable();
    }

    @Override
    public void releaseAd() {
        // Only the reference is dropped, so the next load fetches the placement from HyprMX again.
        placement = null;
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 4;
    }
}
