/*
 * Interstitial flavour of AdNetwork that uses loaded event id 20 and delegates load and show to
 * the adapter's interstitial methods. An exception is logged and becomes false. Every click sends
 * both a click stat and the click app event, whatever isOldEvent says. A shown ad runs the base
 * handling first and then sends the impression stat.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;

import com.xi.adhandler.util.XILog;

import org.json.JSONObject;

public final class AdInterNetwork extends AdNetwork
{
	public static final String TAG = "AdInterNetwork";

	AdInterNetwork(final JSONObject networkJSON, final Activity activity) throws InstantiationException
	{
		super(networkJSON, activity, 2);

		mEventLoadedId = 20;
	}

	@Override
	protected boolean loadAd(final Activity activity, final int timeout)
	{
		try
		{
			return mAdapter.loadInterstitialAd(activity);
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
			return mAdapter.showInterstitialAd(activity);
		}
		catch (final Exception e)
		{
			XILog.e(TAG, "showAd Exception:", e);
		}

		// Reached only when showInterstitialAd threw, because the try block returns directly
		// otherwise.
		return false;
	}

	@Override
	public boolean isAdapterAdLoaded() {
		return (mAdapter != null && mAdapter.isInterstitialAdLoaded());
	}

	@Override
	protected void onAdClicked(boolean isOldEvent)
	{
		// isOldEvent is not consulted, so repeated click callbacks are each counted.
		mAdapter.sendClickStat();
		mAdapter.sendAppEvent(mEventClickedId);
	}

	@Override
	protected void onAdShown()
	{
		super.onAdShown();

		mAdapter.sendImpressionStat();
	}

}
