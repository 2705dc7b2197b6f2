/*
 * Banner flavour of AdNetwork. Loading goes through the adapter's loadBannerAd, and showAd always
 * returns false because display happens inside onAdLoaded via showBannerAd. isAdapterAdLoaded
 * likewise always reports false. The constructor sets the loaded event id to 10, and failures use
 * the inherited failed event id. Click and impression callbacks are accepted only when the
 * matching wrapper options allow them; otherwise they are logged as API errors.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;
import android.view.View;

import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.util.XILog;

import org.json.JSONObject;

public final class AdBannerNetwork extends AdNetwork
{
    public static final String TAG = "AdBannerNetwork";

    AdBannerNetwork(final JSONObject networkJSON, final Activity activity) throws InstantiationException
    {
        super(networkJSON, activity, 1);

        mEventLoadedId = 10;
    }

    @Override
    protected synchronized boolean loadAd(final Activity activity, final int timeout)
    {
        try
        {
            // An exception from the adapter is turned into a false result.
            return mAdapter.loadBannerAd(activity);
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
        return false;
    }

    @Override
    protected void onAdLoaded(final View bannerView)
    {
        // The loaded flag is cleared because the banner is shown at once below, matching
        // isAdapterAdLoaded always returning false.
        setAdLoaded(false);

        mAdapter.sendAppEvent(mEventLoadedId);

        // Only network id 107 reads the view's tag as a String; if the tag is non-null, it is
        // stored as ximadNetId before display.
        if(mNetworkSettings.id == 107)
        {
            String ximadNetId = (String)bannerView.getTag();
            if ( ximadNetId != null ) {
                mNetworkSettings.ximadNetId = ximadNetId;
                XILog.d(TAG, "Network unfilled id is: " + ximadNetId);
            }
        }

        mAdapter.showBannerAd(bannerView, mNetworkSettings);
    }

    @Override
    protected void onAdLoadFailed()
    {
        mAdapter.sendAppEvent(mEventFailedId);

        mAdapter.onBannerAdLoadFailed();
    }

    /**
     * Closing a banner needs no handling here, so the base behaviour is replaced with nothing.
     */
    @Override
    protected void onAdClosed()
    {
    }

    @Override
    protected void onAdClicked(boolean isOldEvent)
    {
        // Banner clicks are forwarded only when the wrapper option is non-zero, impressions only
        // when it is positive (else AdLayout sends them). Otherwise the call is logged as an API error.
        if (mAdapter.getOption(AdAdapterWrapper.AdOption.HANDLE_BANNER_CLICK) == 0)
        {
            XILog.apiError(TAG, "onAdClicked must not be called for Banner Ads");
            return;
        }

        mAdapter.onBannerAdClicked(mNetworkSettings);
    }

    @Override
    protected void onAdShown()
    {
        // The impression runs the base handling first and then sends the impression stat.
        if (mAdapter.getOption(AdAdapterWrapper.AdOption.HANDLE_BANNER_IMPRESSION) <= 0)
        {
            XILog.apiError(TAG, "onAdShown must not be called for Banner Ads");
            return;
        }

        super.onAdShown();

        mAdapter.sendImpressionStat();
    }

    @Override
    public boolean isAdapterAdLoaded() {
        return false;
    }
}
