/*
 * Wraps one configured ad network of a given type (banner, interstitial, rewarded or custom) and
 * drives its SDK adapter through load, show and close. create() builds the subclass from JSON and
 * derives its event ids, doLoadAd() and doShowAd() call the subclass loadAd/showAd, and the
 * handleAd* callbacks move the loading, loaded and fullscreen state as the adapter reports back.
 * Static state is shared by every instance: a timeout Handler, the fullscreen adapter currently
 * being shown or on screen, and per-network placement preload flags. init() must run before any
 * load, show or event call, and shutdown() clears all the shared state.
 */
package com.xi.adhandler.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkDef;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.obj.AdSdkRegistry;
import com.xi.adhandler.util.XILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Base class representing all types of ad networks
 */
public abstract class AdNetwork extends AdNetworkBase implements Comparable<AdNetwork>
{
    public static final String TAG = "AdNetwork";

    /**
     * Set by init() and cleared by shutdown(); while false, every handleAd* callback and both do*
     * calls return early after a warning.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);
    private static Handler sTimeoutHandler;
    /**
     * Holds the adapter between the show request and its shown or closed callback;
     * sActiveFullscreenAdapter takes over once the ad is shown, so at most one fullscreen ad is in
     * flight.
     */
    private static AdAdapter sShowingFullscreenAdapter;
    private static AdAdapter sActiveFullscreenAdapter;
    /**
     * Keyed by network id; each map holds that network's placement ids with a preloaded flag,
     * filled by create() for interstitial and rewarded networks.
     */
    private static SparseArray<ConcurrentMap<String, Boolean>> sPlacementIds = new SparseArray<>();

    private final AdNetworkDef mNetworkDef;
    private String mTag = TAG;
    private Runnable mTimeoutRunnable = null;

    public static void clearPlacementIds()
    {
        sPlacementIds.clear();
    }

    /**
     * Creates the network's map on first use; a repeated placement id has its flag reset to false.
     */
    private static void addPlacementId(int networkId, String param)
    {
        ConcurrentMap<String, Boolean> networkPlacements = sPlacementIds.get(networkId);
        if (networkPlacements == null)
        {
            networkPlacements = new ConcurrentHashMap<>();
            sPlacementIds.put(networkId, networkPlacements);
        }
        networkPlacements.put(param, false);
    }

    /**
     * Returns null, not an empty array, when the network has no placements recorded.
     */
    public static String[] getPlacementIds(int networkId)
    {
        Map<String, Boolean> networkPlacements = sPlacementIds.get(networkId);
        return (networkPlacements != null) ? networkPlacements.keySet().toArray(new String[networkPlacements.size()]) : null;
    }

    /**
     * Does nothing for a network id with no map, but can add a new placement id to an existing
     * map.
     */
    public static void markAsPreloaded(int networkId, String placementId, boolean val)
    {
        Map<String, Boolean> networkPlacements = sPlacementIds.get(networkId);
        if (networkPlacements != null)
        {
            networkPlacements.put(placementId, val);
        }
    }

    public void markAsPreloaded(String placementId, boolean val)
    {
        markAsPreloaded(mNetworkSettings.id, placementId, val);
    }

    /**
     * A placement that was never recorded, or a network with no map, counts as not loaded.
     */
    public boolean isPlacementLoaded(String placementId)
    {
        Map<String, Boolean> networkPlacements = sPlacementIds.get(mNetworkSettings.id);
        if (networkPlacements != null)
        {
            Boolean loaded = networkPlacements.get(placementId);
            return (loaded != null) && loaded;
        }
        return false;
    }

    /**
     * Initialize static variables.
     */
    public static void init()
    {
        if (!sInitialized.get())
        {
            sInitialized.set(true);
            sTimeoutHandler = new Handler();
        }
        else
        {
            XILog.w(TAG, "AdAdapter is already initialized!");
        }
    }

    private boolean checkInit(String call)
    {
        boolean init = sInitialized.get();
        if (!init)
        {
            XILog.w(mTag, call + " AdNetwork is not Initialized");
        }
        return init;
    }

    public boolean isAutoLoad()
    {
        return mNetworkDef.isAutoLoad();
    }

    /**
     * Returns null for an unknown network type or when the constructor rejects the settings. The
     * subclass constructor runs first so it can set mEventLoadedId; fillEventIds() then numbers
     * the other events after it, and the tag becomes the subclass name for later log lines.
     */
    public static AdNetwork create(JSONObject json, Activity act, int networkType)
    {
        AdNetwork adNetwork = null;
        try
        {
            if (networkType == AdAdapterWrapper.AD_NETWORK_BANNER)
            {
                adNetwork = new AdBannerNetwork(json, act);
            }
            else if (networkType == AdAdapterWrapper.AD_NETWORK_INTER)
            {
                adNetwork = new AdInterNetwork(json, act);
            }
            else if (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED)
            {
                adNetwork = new AdRewardedNetwork(json, act);
            }
            else if (networkType == AdAdapterWrapper.AD_NETWORK_CUSTOM)
            {
                adNetwork = new AdCustomNetwork(json, act);
            }

            if (adNetwork != null)
            {
                adNetwork.mTag = adNetwork.getClass().getSimpleName();
                adNetwork.fillEventIds();

                if ((networkType == AdAdapterWrapper.AD_NETWORK_INTER) ||
                        (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED))
                {
                    // param2 of the settings is used as the placement id for fullscreen networks.
                    addPlacementId(adNetwork.mNetworkSettings.id, adNetwork.mNetworkSettings.param2);
                }
            }
        }
        catch (InstantiationException e)
        {
            adNetwork = null;
        }

        return adNetwork;
    }

    private AdAdapter createAdapter(Activity act)
    {
        AdAdapter adapter = mNetworkDef.createAdapter(mNetworkSettings, act);
        adapter.setNetwork(this);
        return adapter;
    }

    /**
     * Rejects the JSON with InstantiationException when the settings cannot be parsed, when the
     * network is disabled, or when no definition is registered for the id or it does not support
     * this type; the message says "registered" when the definition is missing and "supported"
     * otherwise.
     */
    protected AdNetwork(JSONObject json, Activity act, int networkType) throws InstantiationException
    {
        mNetworkSettings = AdNetworkSettings.getSettingsFromJson(json, networkType);
        if (mNetworkSettings == null)
            throw new InstantiationException("Invalid Network JSON");

        // network checks
        String typeString = AdAdapterWrapper.getNetworkTypeCode(networkType);

        // network 999 is accepted even when disabled
        if (!AdHandler.isAdNetworkEnabled(mNetworkSettings.id, isFullscreen(networkType)) && (mNetworkSettings.id != 999))
        {
            throw new InstantiationException(typeString + " Network [" + mNetworkSettings.id + "] is disabled");
        }

        mNetworkDef = AdSdkRegistry.getNetworkDef(mNetworkSettings.id);

        boolean isSupported = (mNetworkDef != null) && mNetworkDef.isSupportedNetworkType(networkType);
        if (!isSupported)
        {
            String errorMsg = "Network [" + mNetworkSettings.id + "] is not " + ((mNetworkDef == null) ? "registered" : "supported");
            XILog.i(TAG, typeString + " Ad " + errorMsg);
            throw new InstantiationException(errorMsg);
        }

        mNetworkSettings.networkName = mNetworkDef.getSdkName();

        mNetworkDef.initAdapter(act, mNetworkSettings);
    }

    private boolean checkActivity(Activity act, String call)
    {
        if (act == null)
        {
            XILog.w(mTag, call + " Null Activity Passed");
            return false;
        }
        return true;
    }

    /**
     * Arms at most one timer per instance and none when timeoutMs is 0 or less or before init().
     * When it fires, handleAdLoadFailed() acts only if the ad is still loading, so a late timer
     * after success or release does nothing.
     */
    private void addTimeoutHandler(final int timeoutMs)
    {
        if (timeoutMs > 0)
        {
            if ((sTimeoutHandler != null) && (mTimeoutRunnable == null))
            {
                XILog.v(mTag, "addTimeoutHandler for: " + this.getId());
                mTimeoutRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Whole seconds are logged: 15500 ms prints as 15s.
                        XILog.w(mTag, "Ad " + getId() + " " + (timeoutMs / 1000) + "s Timed Out");
                        handleAdLoadFailed();
                    }
                };
                sTimeoutHandler.postDelayed(mTimeoutRunnable, timeoutMs);
            }
            else if (mTimeoutRunnable != null)
            {
                XILog.w(mTag, "Timeout Handler is already added for " + getId());
            }
        }
        else
        {
            XILog.v(mTag, "Not adding timeout handler for: " + this.getId());
        }
    }

    private void removeTimeoutHandler()
    {
        if ((sTimeoutHandler != null) && (mTimeoutRunnable != null))
        {
            XILog.v(mTag, "removeTimeoutHandler for: " + this.getId());
            sTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }

    /**
     * On failure the adapter is released, which also cancels the timer; either way setAdLoadState
     * sets load-next to the opposite of success and clears the loading flag.
     */
    private void onAdLoadEvent(boolean success)
    {
        if (success)
        {
            XILog.i(mTag, "Ad " + getId() + " Success");
            removeTimeoutHandler();
        }
        else
        {
            XILog.w(mTag, "Ad " + getId() + " Failure");
            releaseAdapter();
        }

        setAdLoadState(success);
    }

    // events
    public final void handleAdLoaded(View view)
    {
        if (checkInit("onAdLoaded"))
        {
            if (isAdLoading())
            {
                onAdLoadEvent(true);
                onAdLoaded(view);
            }
            else
            {
                XILog.i(mTag, "Ad " + getId() + " PreLoaded");
            }
        }
    }

    public final void handleAdLoadFailed()
    {
        if (checkInit("onAdLoadFailed"))
        {
            if (isAdLoading())
            {
                // this will make network disabled for this session on first error
                mEnabled = mAdapter.getOption(AdAdapterWrapper.AdOption.DISABLE_NETWORK_ON_FAILURE) <= 0;
                if (!mEnabled)
                    XILog.i(TAG, "Disabling Network: " + getId());

                // this will make network preloadable on first failure. Disable DISABLE_PRELOAD
                if (mAdapter.getOption(AdAdapterWrapper.AdOption.ENABLE_PRELOAD_ON_FAILURE) > 0)
                    mAdapter.setOption(AdAdapterWrapper.AdOption.DISABLE_PRELOAD, 0);

                onAdLoadEvent(false);
                onAdLoadFailed();
            }
            else
            {
                XILog.w(mTag, "Ad " + getId() + " PreLoad Failed");
            }
        }
    }

    public final void handleAdClicked(boolean isCustomClick)
    {
        if (checkInit("onAdClicked"))
        {
            onAdClicked(isCustomClick);
        }
    }

    /**
     * Fullscreen slots are cleared after the close event so a new fullscreen ad can be shown;
     * banners never occupy them.
     */
    public final void handleAdClosed()
    {
        if (checkInit("onAdClosed"))
        {
            releaseAdapter();
            onAdClosed();
            if (!isBanner()) resetFullscreenAdapter();
        }
    }

    public final void handleAdShown()
    {
        if (checkInit("onAdShown"))
        {
            // prevent this adapter from fetching isAdLoaded
            setAdLoaded(false);
            onAdShown();
            // Moves the adapter from the showing slot to the active slot, which doBackPressed()
            // consults.
            if (!isBanner()) assignFullscreenAdapter(mAdapter);
        }
    }

    public final void handleCustomEvent(int eventIdx)
    {
        if (checkInit("onCustomEvent"))
        {
            onCustomEvent(eventIdx);
        }
    }

    ////
    // api calls
    ////
    public boolean doLoadAd(Activity act, int defaultTimeoutMs)
    {
        boolean success = false;
        if (checkInit("loadAd") && checkActivity(act, "loadAd"))
        {
            if (mAdapter == null)
            {
                mAdapter = createAdapter(act);
            }
            if (mAdapter != null)
            {
                XILog.v(mTag, "Loading Ad [" + mNetworkSettings.fullString() + "]");

                mAdapter.activate();
                // prevent this adapter from fetching isAdLoaded
                setAdLoaded(false);
                setAdLoading(true);

                onAdRequest();

                if (isAdapterAdLoaded())
                {
                    handleAdLoaded(null);
                }
                else
                {
                    // if no response on time, fail
                    int timeoutMs = mAdapter.getOption(AdAdapterWrapper.AdOption.LOAD_TIMEOUT_MS);
                    // A negative LOAD_TIMEOUT_MS option falls back to the caller's default, e.g.
                    // -1 with a default of 15000 arms a 15 s timer; 0 arms none.
                    if (timeoutMs < 0) timeoutMs = defaultTimeoutMs;
                    addTimeoutHandler(timeoutMs);

                    success = loadAd(act, defaultTimeoutMs);
                    if (success)
                    {
                        mInitialized = true;
                    }
                    else
                    {
                        XILog.w(TAG, this + " loadAd() returned false");
                        // The loading flag is still set here, so the failure path runs fully:
                        // adapter released, options applied and failure event sent.
                        handleAdLoadFailed();
                    }
                }
            }
        }

        return success;
    }

    /**
     * Refuses to show while any fullscreen ad is showing or active, or before an adapter exists.
     */
    public boolean doShowAd(Activity act)
    {
        boolean success = false;
        if (checkInit("showAd") && checkActivity(act, "showAd"))
        {
            if ((mAdapter != null) && (!isFullscreenAdShown()))
            {
                XILog.i(mTag, "Ad " + mNetworkSettings.fullString() + " Show");
                String eventStr = "Ad " + toEventString("AD_SHOW");
                XILog.addText(eventStr, false);
                if (isAdapterAdLoaded())
                {
                    // Claim the showing slot before calling the SDK, so a second doShowAd is
                    // refused until handleAdShown or handleAdClosed moves or clears it; a failed
                    // show gives it back and fails the ad as an expired one.
                    sShowingFullscreenAdapter = mAdapter;
                    success = showAd(act);
                    if (!success)
                    {
                        XILog.w(TAG, this + ".showAd() returned false");
                        sShowingFullscreenAdapter = null;
                        setAdLoading(true);
                        handleAdLoadFailed();
                    }
                }
                else
                {
                    // The flag is set again so handleAdLoadFailed passes its loading check and
                    // treats the ad as expired.
                    setAdLoading(true);
                    handleAdLoadFailed();
                }
            }
            else
            {
                if (mAdapter == null)
                {
                    XILog.invalidUsage(mTag, "showAd " + mNetworkSettings.networkTypeString() + " is not yet Loaded!");
                }
                else
                {
                    XILog.invalidUsage(mTag, "showAd " + (sActiveFullscreenAdapter != null ? (sActiveFullscreenAdapter + " is already Shown!") : (sShowingFullscreenAdapter + " is Showing!")));
                }
            }
        }

        return success;
    }

    /**
     * The active adapter wins over the showing one; true only when that adapter's type matches.
     */
    public static boolean isFullscreenAdShown(int adNetworkType)
    {
        XILog.v(TAG, "isFullscreenAdShown: networkType: " + AdAdapterWrapper.getNetworkTypeString(adNetworkType) + " active: " + sActiveFullscreenAdapter + " showing: " + sShowingFullscreenAdapter);

        AdAdapter adapter = (sActiveFullscreenAdapter == null) ? sShowingFullscreenAdapter : sActiveFullscreenAdapter;

        return (adapter != null) && (adapter.getNetworkType() == adNetworkType);
    }

    private static boolean isFullscreenAdShown()
    {
        XILog.v(TAG, "isFullscreenAdShown: active: " + sActiveFullscreenAdapter + " showing: " + sShowingFullscreenAdapter);
        return (sActiveFullscreenAdapter != null) || (sShowingFullscreenAdapter != null);
    }

    private static void resetFullscreenAdapter()
    {
        XILog.v(TAG, "resetFullscreenAdapter: " + sActiveFullscreenAdapter);

        sShowingFullscreenAdapter = null;
        sActiveFullscreenAdapter = null;
    }

    private void assignFullscreenAdapter(AdAdapter adAdapter)
    {
        XILog.v(TAG, "assignFullscreenAdapter: " + adAdapter);

        sShowingFullscreenAdapter = null;
        sActiveFullscreenAdapter = adAdapter;
    }

    /**
     * The timer is cancelled only when an adapter exists; the loaded and loading flags are cleared
     * in all cases.
     */
    public void releaseAdapter()
    {
        if (mAdapter != null)
        {
            removeTimeoutHandler();
            mAdapter.release();
        }

        setAdLoaded(false);
        setAdLoading(false);
    }

    public boolean isActive()
    {
        return mAdapter.isActive();
    }

    // getters
    public int id()
    {
        return mNetworkSettings.id;
    }

    // static methods
    public static void shutdown()
    {
        clearPlacementIds();
        sInitialized.set(false);
        sTimeoutHandler = null;
        resetFullscreenAdapter();
    }

    /**
     * Only an ad already reported shown receives the back press; one still in the showing slot
     * does not.
     */
    public static boolean doBackPressed()
    {
        return (sActiveFullscreenAdapter != null) && (sActiveFullscreenAdapter.onBackPressed());
    }

    public int priority()
    {
        return (mNetworkSettings != null) ? mNetworkSettings.priority : 0;
    }

    /**
     * Settings that are null count as one request; a disabled network requests none.
     */
    int requestCount()
    {
        int cnt;
        if (mEnabled)
        {
            cnt = (mNetworkSettings != null) ? mNetworkSettings.requestCount : 1;
        }
        else
        {
            XILog.i(TAG, "Network: [" + getId() + "] is Disabled");
            cnt = 0;
        }

        return cnt;
    }

    /**
     * Orders networks by ascending priority value.
     */
    @Override
    public int compareTo(AdNetwork another)
    {
        return mNetworkSettings.priority - another.mNetworkSettings.priority;
    }

    @Override
    public String toString()
    {
        String str = "";
        if (mNetworkSettings != null)
        {
            str = mNetworkSettings.id + " " + mNetworkDef.getSdkName();

            // Rewarded networks append whether they load automatically.
            if (mNetworkSettings.networkType == AdAdapterWrapper.AD_NETWORK_REWARDED)
                str += " " + (isAutoLoad() ? "[auto]" : "[manual]");
        }
        return str;
    }

    /**
     * Banners are the only type excluded.
     */
    public static boolean isFullscreen(int networkType)
    {
        return (networkType == AdAdapterWrapper.AD_NETWORK_INTER) ||
                (networkType == AdAdapterWrapper.AD_NETWORK_REWARDED) ||
                (networkType == AdAdapterWrapper.AD_NETWORK_CUSTOM);
    }
}
