/*
 * Rewarded-video network type that sends load, show and loaded checks to the adapter's
 * rewarded-video calls. Exceptions from the SDK become a false return so doLoadAd and doShowAd
 * take their failure paths, and each shown ad also sends an impression stat.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;

import com.xi.adhandler.util.XILog;

import org.json.JSONObject;

public final class AdRewardedNetwork extends AdNetwork
{
    public static final String TAG = "AdRewardedNetwork";

    AdRewardedNetwork(JSONObject json, Activity act) throws InstantiationException
    {
        super(json, act, 4);

        // Base of this type's event ids; create() derives the others from it after this
        // constructor returns.
        this.mEventLoadedId = 40;
    }

    @Override
    protected boolean loadAd(Activity act, int defaultTimeoutMs)
    {
        try
        {
            return mAdapter.loadRewardedVideoAd(act);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "loadAd Exception:", e);
            return false;
        }
    }

    @Override
    protected boolean showAd(Activity act)
    {
        try
        {
            return mAdapter.showRewardedVideoAd(act);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "showRewardedAd Exception:", e);
            return false;
        }
    }

    @Override
    public boolean isAdapterAdLoaded()
    {
        return (mAdapter != null) && mAdapter.isRewardedVideoAdLoaded();
    }

    @Override
    protected void onAdShown()
    {
        super.onAdShown();
        // Sent after the shown event, so an impression is recorded once per shown ad.
        mAdapter.sendImpressionStat();
    }
}
