/*
 * Loads ad configuration on a background scheduler, builds one network list per ad format from it,
 * and routes load, show and state requests to those lists. The constructor starts a
 * ConfigLoaderRunnable at once and then every hour. Each run builds and saves an IAB consent
 * record, then fetches the config JSON, parses it into the extra settings and the banner,
 * interstitial, rewarded and custom lists, and caches it in shared preferences. On failure it
 * moves to the next config host and retries, and only reads the cached JSON after the last host
 * fails. The host index and retry delay are static, so all instances share them.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xi.adhandler.adnetwork.AdNetwork;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdConfigExtra;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;
import com.xi.utils.gdpr.GdprConsentSettings;
import com.xi.utils.gdpr.VendorConsent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Period of the fixed-rate config reload: 60 * 60 = 3600 seconds, one hour.
     */
    private static final long CONFIG_UPDATE_INTERVAL = (60 * 60); //sec
    /**
     * Placeholders are filled in order with host, app short name, platform, app version and
     * library version in fetchServerConfig.
     */
    private static final String CONFIG_URL = "https://%s/sdk/?app=%s&platform=%s&version=%s&lib=%s";

    /**
     * Hosts are tried in this order; sActiveServerIdx selects the current one and
     * switchConfigServer advances it.
     */
    private static final String[] SERVER_LIST = new String[]{"opt.adconfig.example", "opt1.adconfig.example", "opt2.adconfig.example"};
    /**
     * A non-blank value overrides SERVER_LIST until the first failed fetch clears it.
     */
    private static String sExplicitHost = null;
    private static int sActiveServerIdx = 0;
    /**
     * Delay before a one-shot retry after a failed load; it is 1 second until the whole list has
     * failed once, then 20.
     */
    private static int sServerSwitchInterval = 1; //sec, set to 20 sec once all servers have failed

    private AdConfigExtra mAdConfigExtra = null;
    private AdNetworkList mBannerNetworkList = null;
    private AdNetworkList mInterNetworkList = null;
    private AdNetworkList mRewardedNetworkList = null;
    private AdNetworkList mCustomNetworkList = null;

    private ScheduledExecutorService mConfigLoaderScheduler = null;
    /**
     * Atomic because the loader thread writes it while callers on other threads read it.
     */
    private AtomicBoolean mIsConfigLoaded = new AtomicBoolean(false);

    public interface ConfigLoaderListener {
        void onConfigLoaded();
    }

    /**
     * Called at most once: it is cleared after the first load that has banner networks.
     */
    private ConfigLoaderListener mLoaderListener = null;

    /**
     * Unknown type values are ignored; the lists exist only after a successful parse, so this
     * needs a loaded config.
     */
    void setPreloadEnabled(int type, boolean enabled) {
        if (type == AdAdapterWrapper.AD_NETWORK_BANNER) {
            mBannerNetworkList.setPreloadEnabled(enabled);
        } else if (type == AdAdapterWrapper.AD_NETWORK_INTER) {
            mInterNetworkList.setPreloadEnabled(enabled);
        } else if (type == AdAdapterWrapper.AD_NETWORK_REWARDED) {
            mRewardedNetworkList.setPreloadEnabled(enabled);
        } else if (type == AdAdapterWrapper.AD_NETWORK_CUSTOM) {
            mCustomNetworkList.setPreloadEnabled(enabled);
        }
    }

    static void setConfigServerHost(String host) {
        XILog.w(TAG, "Explicit Config Server: [" + host + "] is specified!");
        sExplicitHost = host;
    }

    /**
     * A host made only of whitespace counts as unset, so the server list is used.
     */
    private static String getActiveConfigServer() {
        if (sExplicitHost == null || sExplicitHost.trim().isEmpty()) {
            return SERVER_LIST[sActiveServerIdx];
        }
        return sExplicitHost;
    }

    /**
     * Returns true when another host is left to try and false when the list has wrapped. Example
     * with three hosts: index 0 fails and becomes 1 (true), 1 becomes 2 (true), 2 becomes 3, which
     * equals the length, so it resets to 0 with a 20 second delay and returns false.
     */
    private static boolean switchConfigServer() {
        if (sExplicitHost != null) {
            XILog.v(TAG, "Switching from Explicit Host: [" + sExplicitHost + "] to AdOpt Server");
            sExplicitHost = null;
            return true;
        }

        // The reset below keeps the index under the length, so this check always passes.
        if (sActiveServerIdx < SERVER_LIST.length) {
            sActiveServerIdx++;

            if (sActiveServerIdx == SERVER_LIST.length) {
                sServerSwitchInterval = 20;
                sActiveServerIdx = 0;
                XILog.w(TAG, "Switching to server: [" + getActiveConfigServer() + "]");
                return false;
            }

            XILog.w(TAG, "Switching to server: [" + getActiveConfigServer() + "]");
        }

        return true;
    }

    boolean isConfigLoaded() {
        return mIsConfigLoaded.get();
    }

    private void setConfigLoaded(boolean value) {
        mIsConfigLoaded.set(value);
    }

    final AdConfigExtra getExtra() {
        return mAdConfigExtra;
    }

    /**
     * Needs mAdConfigExtra already set, which is why parseConfiguration parses the extra section
     * first.
     */
    private void parseBannerNetworksJson(JSONArray networks, Activity activity) {
        XILog.v(TAG, "Parsing Banner Networks");
        XILog.v(TAG, "Banner Networks Json: " + networks);
        mBannerNetworkList = new AdNetworkList(networks, activity, AdAdapterWrapper.AD_NETWORK_BANNER, mAdConfigExtra);
    }

    /**
     * Placement ids are cleared once, then the same array builds three lists that differ only by
     * their type constant.
     */
    private void parseInterstitialNetworksJson(JSONArray inetworks, Activity activity) {
        XILog.v(TAG, "Parsing Inter Networks");
        AdNetwork.clearPlacementIds();
        XILog.v(TAG, "Inter Networks Json: " + inetworks);
        mInterNetworkList = new AdNetworkList(inetworks, activity, AdAdapterWrapper.AD_NETWORK_INTER, mAdConfigExtra);

        XILog.v(TAG, "Parsing Rewarded Video Networks");
        mRewardedNetworkList = new AdNetworkList(inetworks, activity, AdAdapterWrapper.AD_NETWORK_REWARDED, mAdConfigExtra);

        XILog.v(TAG, "Parsing Custom Video Networks");
        mCustomNetworkList = new AdNetworkList(inetworks, activity, AdAdapterWrapper.AD_NETWORK_CUSTOM, mAdConfigExtra);
    }

    private void parseExtraJson(JSONObject extra) {
        mAdConfigExtra = new AdConfigExtra(extra);
        XILog.d(TAG, "Extra: " + mAdConfigExtra);
    }

    /**
     * Synchronized so a reload cannot replace lists while an ad call on another thread uses them.
     * Returns false for null input or any exception. Only mAdConfigExtra is restored on failure,
     * so a missing "inetworks" key still leaves the newly built banner list in place.
     */
    private synchronized boolean parseConfiguration(String json, Activity activity) {
        XILog.d(TAG, "parseConfiguration");
        if (json == null) {
            return false;
        }

        // Kept so a failed parse does not leave a half-built extra object as the current settings.
        AdConfigExtra previousExtra = mAdConfigExtra;
        try {
            JSONObject config = new JSONObject(json);

            // The extra section must come first because every AdNetworkList constructor receives
            // mAdConfigExtra.
            JSONObject extra = config.getJSONObject("extra");
            parseExtraJson(extra);
            AdHandler.printNetworkFilters();

            JSONArray networks = config.getJSONArray("networks");
            parseBannerNetworksJson(networks, activity);

            JSONArray inetworks = config.getJSONArray("inetworks");
            parseInterstitialNetworksJson(inetworks, activity); //loads Inter, Rewarded and Custom
        }  catch (Exception e) {
            XILog.e(TAG, "parseConfiguration Unexpected Exception", e);
            mAdConfigExtra = previousExtra;
            return false;
        }

        return true;
    }

    /**
     * apply() writes asynchronously; the timestamp records when this JSON was last stored.
     */
    private void saveConfig(String json, SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("xim_config", json);
        editor.putLong("xim_timestamp", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Leaves mAdConfigExtra null to ask ConfigLoaderRunnable for a quick retry on the next host;
     * otherwise it holds the parsed server or cached config.
     */
    private void fetchServerConfig(Activity activity) {
        XILog.v(TAG, "getServerConfig: " + this);
        String app = AdHandler.getAppShortName();
        String platform = AdHandler.getPlatform();
        String version = AdHandler.getAppVersion();

        // Preferences are keyed by the app short name, so the cached config is stored per app.
        SharedPreferences sp = activity.getSharedPreferences(app, Context.MODE_PRIVATE);

        String url = String.format(CONFIG_URL, getActiveConfigServer(), app, platform, version, AdHandler.getVersion());
        String userAgent = AdHandler.getUserAgent();

        if (AdHandler.getTestConfig() != null) {
            XILog.e(TAG, "Using Test Config JSON", true);
        } else {
            XILog.i(TAG, "Server URL : " + url, true);
        }

        // A test config skips the HTTP request but is still parsed and saved like a server
        // response.
        String response = AdHandler.getTestConfig() != null ? AdHandler.getTestConfig() : AdUtils.fetchHttpUrl(url, userAgent, true);
        if (response != null && parseConfiguration(response, activity)) {
            XILog.i(TAG, "Json from server", true);
            XILog.i(TAG, "Json from server:\n" + response);
            saveConfig(response, sp);
            XILog.i(TAG, "initCompleted");
        } else {
            XILog.w(TAG, "Failed to fetch config from " + (sExplicitHost != null ? "Explicit Host" : "AdOpt server") + ": [" + getActiveConfigServer() + "]");
            // Nulling the extra makes the runnable reschedule after sServerSwitchInterval. With
            // three hosts down, the retries run after 1 s and 1 s; the third failure wraps the
            // list and falls through to the cache.
            if (switchConfigServer()) { //If not last server - exit
                mAdConfigExtra = null;
                return;
            }

            XILog.w(TAG, "Server Config is not available - reading from cache");
            XILog.i(TAG, "Json from cache", true);

            String json = sp.getString("xim_config", null);
            XILog.i(TAG, "Json from cache:\n" + json);

            // With no cached JSON, mAdConfigExtra keeps its earlier value, which is null on the
            // first run and triggers another retry.
            if (json != null) {
                if (!parseConfiguration(json, activity)) {
                    mAdConfigExtra = null;
                }
            }
        }
    }

    /**
     * Returns early once GdprConsentSettings reports the vendor list loaded, which setJsonLoaded
     * below marks after a successful download.
     */
    private void fetchAndSaveIABConfig(Activity activity) {
        if (GdprConsentSettings.isJsonLoaded()) {
            return;
        }

        XILog.v(TAG, "fetchAndSaveIABConfig: " + this);

        String json = AdUtils.fetchHttpUrl("https://vendorlist.consensu.org/vendorlist.json", null, true);

        // These defaults are saved when the download or the parse fails, and values read before a
        // parse error are kept.
        int version = 1, maxId = 1;
        boolean defaultConsent = false, subjectToGdpr = AdHandler.shouldRestrictDataCollection();
        int numOfAllowedPurposes = 0;

        List<Integer> allowedPurposes = new ArrayList<>();
        List<VendorConsent.RangeEntry> rangeEntries = new ArrayList<>();

        if (json == null) {
            XILog.ww(TAG, "IAB Vendor list load failed.");
        } else {
            XILog.ii(TAG, "IAB Vendor list successfully loaded");
            XILog.v(TAG, "IAB json:\n" + json);

            GdprConsentSettings.setJsonLoaded(json);

            try {
                JSONObject jsonObject = new JSONObject(json);

                version = jsonObject.getInt("vendorListVersion");

                JSONArray purposesArray = jsonObject.getJSONArray("purposes");
                numOfAllowedPurposes = purposesArray.length();

                // Without data restriction, every listed purpose id is allowed and default consent
                // is true; with it, the allowed list stays empty and consent is false.
                if (!subjectToGdpr) {
                    for (int purposeIndex = 0; purposeIndex < purposesArray.length(); purposeIndex++) {
                        allowedPurposes.add(purposesArray.getJSONObject(purposeIndex).getInt("id"));
                    }

                    defaultConsent = true;
                }


                JSONArray vendorsArray = jsonObject.getJSONArray("vendors");
                // maxId ends as the largest vendor id in the list, never below its starting value
                // of 1.
                for (int vendorIndex = 0; vendorIndex < vendorsArray.length(); vendorIndex++) {

                    final int id = vendorsArray.getJSONObject(vendorIndex).getInt("id");

                    if (maxId < id) {
                        maxId = id;
                    }
                }
            } catch (Exception e) {
                XILog.w(TAG, "IAB Parse error: ", e);
            }
        }

        // Range entries stay empty, so per-vendor consent comes only from the default consent
        // flag.
        VendorConsent vendorConsent = new VendorConsent.Builder()
                .withVersion(1)
                .withConsentRecordCreatedOn(new Date())
                .withConsentRecordLastUpdatedOn(new Date())
                .withCmpID(0)
                .withCmpVersion(1)
                .withConsentScreenID(1)
                .withConsentLanguage("en")
                .withVendorListVersion(version)

                .withAllowedPurposes(allowedPurposes)
                .withMaxVendorId(maxId)
                .withVendorEncodingType(1)
                .withDefaultConsent(defaultConsent)
                .withRangeEntries(rangeEntries)
                .build();

        // The subject-to-GDPR flag passed here comes from AdHandler.getSubjectToGdpr, not from the
        // shouldRestrictDataCollection value used above.
        GdprConsentSettings.saveIABConfig(activity, AdHandler.getSubjectToGdpr(), numOfAllowedPurposes, vendorConsent, defaultConsent);
    }

    /**
     * Initial delay 0 starts the first load right away on a pool thread, so the constructor
     * returns before any config exists.
     */
    AdManager(Activity activity, ConfigLoaderListener listener) {
        mConfigLoaderScheduler = Executors.newScheduledThreadPool(2);
        mLoaderListener = listener;
        setConfigLoaded(false);
        XILog.i(TAG, "Schedule Config Update every [" + CONFIG_UPDATE_INTERVAL + "] sec");
        mConfigLoaderScheduler.scheduleAtFixedRate(new ConfigLoaderRunnable(activity, this), 0, CONFIG_UPDATE_INTERVAL, TimeUnit.SECONDS);
    }

    public synchronized boolean loadBannerAd(Activity activity) {
        return mBannerNetworkList.loadAd(activity);
    }

    public synchronized boolean loadInterstitialAd(Activity activity) {
        return mInterNetworkList.loadAd(activity);
    }

    public synchronized boolean showInterstitialAd(Activity activity) {
        return mInterNetworkList.showAd(activity);
    }

    /**
     * A cached ad takes priority, so a list that is both loaded and loading reports LOADED.
     */
    private AdHandler.AdState getAdState(AdNetworkList networkList) {
        if (networkList.isAdLoaded()) {
            return AdHandler.AdState.LOADED; // Ad is cached
        }

        if (networkList.isAdLoading()) {
            return AdHandler.AdState.LOADING;
        }

        return AdHandler.AdState.NOT_LOADED;
    }

    synchronized AdHandler.AdState getInterstitialAdState() {
        return getAdState(mInterNetworkList);
    }

    synchronized boolean loadRewardedVideoAd(Activity activity) {
        return mRewardedNetworkList.loadAd(activity);
    }

    synchronized boolean showRewardedVideoAd(Activity activity) {
        return mRewardedNetworkList.showAd(activity);
    }

    synchronized AdHandler.AdState getRewardedVideoAdState() {
        return getAdState(mRewardedNetworkList);
    }

    synchronized void loadCustomAd(Activity activity, int placementId) {
        mCustomNetworkList.loadCustomAd(activity, placementId);
    }

    synchronized void showCustomAd(Activity activity, int placementId) {
        mCustomNetworkList.showCustomAd(activity, placementId);
    }

    synchronized AdHandler.AdState getCustomAdState(int placementId) {
        return mCustomNetworkList.getCustomAdState(placementId);
    }

    /**
     * With recreate true, only the banner network is released and every list object is kept;
     * otherwise all four are released and nulled.
     */
    private void releaseAdapters(boolean recreate) {
        if (mBannerNetworkList != null) {
            mBannerNetworkList.releaseActiveNetwork();
            if (!recreate) {
                mBannerNetworkList = null;
            }
        }

        if (!recreate) {
            if (mInterNetworkList != null) {
                mInterNetworkList.releaseActiveNetwork();
                mInterNetworkList = null;
            }
            if (mRewardedNetworkList != null) {
                mRewardedNetworkList.releaseActiveNetwork();
                mRewardedNetworkList = null;
            }
            if (mCustomNetworkList != null) {
                mCustomNetworkList.releaseActiveNetwork();
                mCustomNetworkList = null;
            }
        }
    }

    /**
     * A full shutdown interrupts a running loader and nulls the scheduler, which stops the
     * runnable's retry path. Recreate keeps the scheduler and the config state.
     */
    synchronized void shutdown(boolean recreate) {
        if (!recreate) {
            mConfigLoaderScheduler.shutdownNow();
            mConfigLoaderScheduler = null;
            setConfigLoaded(false);
        }
        releaseAdapters(recreate);
    }

    /**
     * Holds weak references so the scheduled task does not keep the activity or the manager alive;
     * once either is collected, each run returns at once.
     */
    private static class ConfigLoaderRunnable implements Runnable {
        private WeakReference<Activity> activityRef;
        private WeakReference<AdManager> adManagerRef;

        ConfigLoaderRunnable(Activity activity, AdManager adManager) {
            activityRef = new WeakReference<>(activity);
            adManagerRef = new WeakReference<>(adManager);
        }

        @Override
        public void run() {
            XILog.i(TAG, "ConfigLoaderRunnable THREADING START");

            final AdManager adManager = adManagerRef.get();
            if (adManager == null) {
                XILog.w(TAG, "AdManager Ref Expired");
                return;
            }

            final Activity activity = activityRef.get();
            if (activity == null) {
                XILog.w(TAG, "Activity Ref Expired");
                return;
            }

            // Reset before fetching, so isConfigLoaded reads false for as long as a reload is in
            // progress.
            adManager.setConfigLoaded(false);
            adManager.fetchAndSaveIABConfig(activity);
            adManager.fetchServerConfig(activity);

            if (adManager.mAdConfigExtra == null) { //Can happen in case of HTTP & Cached config is not available
                XILog.ww(TAG, "Failed to Load Config");
                XILog.w(TAG, "Failed to Load Config - reschedule in " + sServerSwitchInterval + " sec");
                // Locks the same monitor as shutdown, so a retry cannot be scheduled on a
                // scheduler that shutdown has already nulled. The retry is a one-shot task that
                // runs alongside the fixed-rate schedule.
                synchronized (adManager) {
                    if (adManager.mConfigLoaderScheduler != null) {
                        adManager.mConfigLoaderScheduler.schedule(this, sServerSwitchInterval, TimeUnit.SECONDS);
                    }
                }
                return;
            }

            XILog.ii(TAG, "Server Config Loaded");

            XILog.i(TAG, "Rotation is: " + (adManager.mAdConfigExtra.rotation ? "ON" : "OFF"), true);
            adManager.setConfigLoaded(true);

            AdHandler.sendAppEvent(9, null);

            if (adManager.mLoaderListener != null) {
                // The listener is kept until a config with banner networks arrives, so the caller
                // is notified on a later reload if this one has none.
                if (!adManager.mBannerNetworkList.isEmpty()) { //if banner config exists - give control to the caller
                    adManager.mLoaderListener.onConfigLoaded();
                    adManager.mLoaderListener = null;
                } else {
                    XILog.w(TAG, "No Banner Networks - Banner will be loaded on next Config Update");
                }
            }

            XILog.i(TAG, "ConfigLoaderRunnable THREADING END");
        }
    }
}
