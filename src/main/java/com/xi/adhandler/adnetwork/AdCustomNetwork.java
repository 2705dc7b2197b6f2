/*
 * Custom-ad flavour of AdNetwork that logs the settings and then delegates load and show to the
 * adapter's custom-ad methods. Any exception becomes a false result. The constructor changes the
 * loaded event id to 50 only for network id 504; other ids keep the inherited value. isBanner
 * always answers false.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;

import com.xi.adhandler.util.XILog;

import org.json.JSONObject;

public final class AdCustomNetwork extends AdNetwork
{
	public static final String TAG = "AdCustomNetwork";

	AdCustomNetwork(final JSONObject networkJSON, final Activity activity) throws InstantiationException
	{
		super(networkJSON, activity, 8);

        if(mNetworkSettings.id == 504)
        {
            mEventLoadedId = 50;
        }
    }

	@Override
	protected boolean loadAd(final Activity activity, final int timeout)
	{
		try
		{
			XILog.i(TAG, "Loading Custom Ad [" + mNetworkSettings + "]");

			return mAdapter.loadCustomAd(activity);
		}
		catch (final Exception e)
		{
			XILog.e(TAG, "loadAd Exception:", e);

			return false;
		}
	}

	@Override
	protected boolean showAd(final Activity activity)
	{
		try
		{
			XILog.i(TAG, "Showing Custom Ad [" + mNetworkSettings + "]");

			return mAdapter.showCustomAd(activity);
		}
		catch (final Exception e)
		{
			XILog.e(TAG, "showAd Exception:", e);

			return false;
		}
	}

	@Override
	public boolean isAdapterAdLoaded() {
		// A null adapter counts as not loaded.
		return (mAdapter != null && mAdapter.isCustomAdLoaded());
	}

	@Override
	protected boolean isBanner()
	{
		return false;
	}

}
