/*
 * Adapts the Tapjoy SDK to the AdAdapter contract for rewarded video only. onCreate connects with
 * the SDK key from param1 and the options gathered in connectFlags. A load then requests content
 * for the placement named by param2, and only once the SDK reports it is connected. Two listeners
 * turn Tapjoy placement and video callbacks into the base class's handle* events. Readiness comes
 * from onContentReady, and the reward from onVideoComplete.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;

import com.tapjoy.BuildConfig;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.Hashtable;

/** 
 *  Tapjoy Adapter Class
 */

public final class TapjoyAdapter extends AdAdapter {

    public final static int NETWORK_CODE = 512;
    public final static String SDK_NAME = "Tapjoy";
    public final static String SDK_CLASS_NAME = "com.tapjoy.Tapjoy";
    private final static String TAG = "TapjoyAdapter";

    /**
     * Placement from the latest load. It is null before the first load and after releaseAd, which
     * isRewardedVideoAdLoaded checks before asking the SDK.
     */
    TJPlacement mPlacement = null;

    /**
     * Options handed to Tapjoy.connect in onCreate. Entries put here reach the SDK through that
     * connect call.
     */
    Hashtable<String, Object> connectFlags = new Hashtable<>();


    public TapjoyAdapter(AdNetworkSettings settings, Activity activity)
    {
        super(settings, activity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // Stores the logging option in the connect flags instead of calling the SDK directly, so
        // it affects the connection made in onCreate.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", enabled ? "true" : " false");
    }

    @Override
    public String getSdkVersion() {
        // Reads the version through the base class helper from the static VERSION_NAME field of
        // the Tapjoy BuildConfig class.
        return readStaticString(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public void onCreate(Activity activity, AdNetworkSettings networkSettings) {

        registerForAppCallbacks();

        // Reports the activity as started to the SDK before connecting, matching the onStart and
        // onStop forwarding later in the lifecycle.
        Tapjoy.onActivityStart(activity);
        XILog.v(TAG, "Tapjoy is connecting with SDK key [" + networkSettings.param1 + "]");
        // The connect outcome is only logged. Until it succeeds, loadRewardedVideoAd reports a
        // load failure instead of requesting content.
        Tapjoy.connect(activity, networkSettings.param1, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                XILog.v(TAG, "onConnectSuccess");
            }

            @Override
            public void onConnectFailure() {
                XILog.w(TAG, "onConnectFailure");
            }
        });
    }

    @Override
    public void onStop(Activity activity) {
        XILog.v(TAG, "Tapjoy.onStop");
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        XILog.v(TAG, "Tapjoy.onStart");
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public boolean loadRewardedVideoAd(Activity activity) {
        // Fails at once rather than waiting for the connection. It still returns true, because the
        // failure has already gone out through handleAdLoadFailed.
        if (!Tapjoy.isConnected()) {
            XILog.w(TAG, "Tapjoy is not yet connected");
            handleAdLoadFailed();
        } else {
            // Each load creates a fresh placement that replaces the previous one. The results
            // arrive later through mPlacementListener.
            mPlacement = Tapjoy.getPlacement(getNetworkSettings().param2, mPlacementListener);
            // The video listener is attached before requesting content, so this placement's video
            // start, error and completion callbacks reach mVideoListener.
            mPlacement.setVideoListener(mVideoListener);
            mPlacement.requestContent();
        }
        return true;
    }

    @Override
    public boolean showRewardedVideoAd(Activity activity) {
        // Relies on a placement from an earlier load. Show and dismiss are reported asynchronously
        // through onContentShow and onContentDismiss.
        mPlacement.showContent();
        return true;
    }

    @Override
    public boolean isRewardedVideoAdLoaded() {
        return mPlacement != null && mPlacement.isContentReady();
    }

    @Override
    public void releaseAd() {
        mPlacement = null;
    }

    @Override
    public int getSupportedNetworkTypes() {
        // rewarded video only
        return 4;
    }



    /**
     * Shared by every placement this adapter creates. It maps request and content callbacks onto
     * the base class events.
     */
    private TJPlacementListener mPlacementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            XILog.v(TAG, "onRequestSuccess: " + placement.getName());
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            XILog.w(TAG, "onRequestFailure: " + placement.getName() + " error: " + error.message);
            handleAdLoadFailed();
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            XILog.v(TAG, "onContentReady: " + placement.getName());
            // Loaded is signalled here, when content is ready, not on onRequestSuccess. This keeps
            // isRewardedVideoAdLoaded and the loaded event in step.
            handleAdLoaded();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            XILog.v(TAG, "onContentShow: " + placement.getName());
            handleAdShown();
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            XILog.v(TAG, "onContentDismiss: " + placement.getName());
            handleAdClosed();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            XILog.v(TAG, "onPurchaseRequest: " + placement.getName());
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            // Reward requests are only logged. The reward itself is granted from onVideoComplete.
            XILog.v(TAG, "onRewardRequest: " + placement.getName());
        }

        @Override
        public void onClick(TJPlacement placement) {
            XILog.v(TAG, "onClick: " + placement.getName());
            handleAdClicked();
        }
    };

    private TJPlacementVideoListener mVideoListener = new TJPlacementVideoListener(){
        @Override
        public void onVideoStart(TJPlacement placement) {
            XILog.v(TAG, "onVideoStart: " + placement.getName());
        }

        @Override
        public void onVideoError(TJPlacement placement, java.lang.String error) {
            // Video errors are only logged and raise no load-failure or close event.
            XILog.w(TAG, "onVideoError: " + placement.getName() + " error: " + error);
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            XILog.v(TAG, "onVideoComplete: " + placement.getName());
            // The reward follows completion of the video rather than the dismissal of the content.
            handleAdRewarded();
        }
    };
}
