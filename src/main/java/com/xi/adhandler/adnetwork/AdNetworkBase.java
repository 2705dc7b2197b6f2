/*
 * Holds the per-network settings, the SDK adapter and the load flags that AdNetwork drives, and
 * declares the load, show and loaded-check hooks each network type implements. The loaded state
 * lives in the adapter while loading and load-next are atomic flags here. The on* event methods
 * forward fixed event ids to the adapter; those ids must be filled by fillEventIds() after
 * mEventLoadedId is set.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;
import android.view.View;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdNetworkBase
{
    public static final String TAG = "AdNetworkBase";

    AdNetworkSettings mNetworkSettings;
    AdAdapter mAdapter;

    /**
     * Subclasses set this in their constructor; the other ids are derived from it.
     */
    int mEventLoadedId = 0;
    int mEventFailedId = 0;
    int mEventClickedId = 0;
    private int mEventClosedId = 0;
    private int mEventShownId = 0;
    private int mEventRequestId = 0;

    private AtomicBoolean mLoadNext = new AtomicBoolean(false);
    private AtomicBoolean mAdLoading = new AtomicBoolean(false);
    boolean mInitialized = false;
    boolean mEnabled = true;

    public int getNetworkType()
    {
        return mNetworkSettings.networkType;
    }

    /**
     * loadAd implementation that should be different for every network
     */
    protected abstract boolean loadAd(Activity act, int defaultTimeoutMs);

    /**
     * showAd implementation that should be different for every network
     */
    protected abstract boolean showAd(Activity act);

    public abstract boolean isAdapterAdLoaded();

    protected boolean isBanner()
    {
        return mNetworkSettings.networkType == AdAdapterWrapper.AD_NETWORK_BANNER;
    }

    AdNetworkBase()
    {
        mNetworkSettings = null;
        mAdapter = null;
    }

    /**
     * Numbers events consecutively from the loaded id: with mEventLoadedId 40 the failed, clicked,
     * closed, shown and request ids become 41, 42, 43, 44 and 45.
     */
    final void fillEventIds()
    {
        mEventFailedId = mEventLoadedId + 1;
        mEventClickedId = mEventFailedId + 1;
        mEventClosedId = mEventClickedId + 1;
        mEventShownId = mEventClosedId + 1;
        mEventRequestId = mEventShownId + 1;
    }

    final void setAdLoading(boolean loading)
    {
        mAdLoading.set(loading);
    }

    public final boolean isAdLoading()
    {
        return mAdLoading.get();
    }

    /**
     * Ignored when no adapter exists yet.
     */
    final void setAdLoaded(boolean loaded)
    {
        if (mAdapter != null)
            mAdapter.setAdLoaded(loaded);
    }

    public final boolean isInitialized()
    {
        return mInitialized;
    }

    public final boolean isEnabled()
    {
        return mEnabled;
    }

    public final boolean isAdLoadedSet()
    {
        return (mAdapter != null) && mAdapter.isAdLoaded();
    }

    public boolean isPreLoaded()
    {
        return (mAdapter != null) && mAdapter.isPreLoaded();
    }

    /**
     * Needs both the SDK check and the stored flag; if the flag is set but the SDK no longer has
     * the ad, it is logged as expired and reported not loaded.
     */
    public final boolean isAdLoaded()
    {
        boolean adapaterAdLoaded = isAdapterAdLoaded();
        XILog.v(TAG, "Ad " + mNetworkSettings + " adapaterAdLoaded = " + adapaterAdLoaded);

        if (!adapaterAdLoaded && isAdLoadedSet())
        {
            XILog.w(TAG, "Ad " + mNetworkSettings + " has Expired!");
        }

        return adapaterAdLoaded && isAdLoadedSet();
    }

    public final boolean shouldLoadNext()
    {
        return mLoadNext.get();
    }

    public final void setLoadNext(boolean loadNext)
    {
        mLoadNext.set(loadNext);
    }

    /**
     * A failed load asks for the next network to be tried; a successful one clears that request.
     */
    final void setAdLoadState(boolean result)
    {
        setLoadNext(!result);
        setAdLoaded(result);
        setAdLoading(false);
    }

    // network events
    void onAdRequest()
    {
        mAdapter.sendAppEvent(mEventRequestId);
        mAdapter.sendRequestStat();
    }

    protected void onAdLoaded(View view)
    {
        mAdapter.sendAppEvent(mEventLoadedId);
    }

    protected void onAdLoadFailed()
    {
        mAdapter.sendAppEvent(mEventFailedId);
    }

    protected void onAdClicked(boolean isCustomClick)
    {
        mAdapter.sendAppEvent(mEventClickedId);
    }

    protected void onAdClosed()
    {
        mAdapter.sendAppEvent(mEventClosedId);
    }

    protected void onAdShown()
    {
        mAdapter.sendAppEvent(mEventShownId);
    }

    /**
     * The id is sent as given, without the offset used for the standard events.
     */
    void onCustomEvent(int customId)
    {
        mAdapter.sendAppEvent(customId);
    }

    protected String getId()
    {
        return mNetworkSettings.toString();
    }

    String toEventString(String prefix)
    {
        return (mNetworkSettings != null) ? mNetworkSettings.eventString(prefix) : "";
    }
}
