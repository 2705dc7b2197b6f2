/*
 * Static facade for the ad module. init records app identity and device data, stores the listener,
 * can place the banner container, and creates the single AdManager, whose config-loaded callback
 * notifies AdLayout. Each ad request after that passes through checkConfigLoaded, which needs init
 * to have finished and the manager's config to be loaded; only then does it delegate to that
 * manager, and any exception becomes a log entry. Lifecycle callbacks forward to AdAdapterWrapper
 * or AdNetwork, and onDestroy ends with shutdown, which tears down either the banner alone or the
 * whole module. GDPR flags, network filters, banner params and text color live in static fields
 * that every caller shares.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.xi.adhandler.adnetwork.AdNetwork;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdConfigExtra;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XIDevice;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;
import com.xi.utils.gdpr.GdprConsentSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdHandler
{
    public static final String TAG = "AdHandler";

    /**
     * Explicit JSON config kept for whoever reads getTestConfig; it stays null until setTestConfig
     * is called.
     */
    private static String sTestConfig;

    /**
     * Logs at error level so that a forced config is visible in release logs too.
     */
    public static void setTestConfig(String jsonConfig)
    {
        XILog.e(TAG, "Explicit Config JSON is specified!");
        sTestConfig = jsonConfig;
    }

    public static String getTestConfig()
    {
        return sTestConfig;
    }

    /**
     * Mutable public id for the offer-wall slot. It starts at 504 and can be replaced through
     * setOfferWallNetwork.
     */
    public static int CUSTOM_AD_OFFER_WALL = 504;

    public static void setOfferWallNetwork(int networkId)
    {
        // Only the first replacement takes effect. Once the field holds something other than 504,
        // later calls are ignored. A call that passes 504 itself leaves it open for one more
        // change.
        if (CUSTOM_AD_OFFER_WALL == 504)
        {
            CUSTOM_AD_OFFER_WALL = networkId;
        }
    }

    public static String getConsentString()
    {
        return GdprConsentSettings.getConsentString();
    }

    /**
     * Becomes true as soon as the user answers GDPR through setRestrictDataCollection. There is no
     * public way to set it back to false.
     */
    private static boolean sSubjectToGDPR;

    static void setSubjectToGdpr(boolean subjectToGDPR)
    {
        sSubjectToGDPR = subjectToGDPR;
    }

    public static boolean getSubjectToGdpr()
    {
        return sSubjectToGDPR;
    }

    private static boolean sRestrictDataCollection;

    public static boolean shouldRestrictDataCollection()
    {
        return sRestrictDataCollection;
    }

    /**
     * Accepting and rejecting both mark the user as subject to GDPR. Only sRestrictDataCollection
     * records which answer was given.
     */
    public static void setRestrictDataCollection(boolean restrict)
    {
        if (restrict)
        {
            XILog.d(TAG, "GDPR rejected");
        }
        else
        {
            XILog.d(TAG, "GDPR accepted");
        }

        setSubjectToGdpr(true);
        sRestrictDataCollection = restrict;
    }

    /**
     * AtomicBoolean lets isInitialized and isTestMode be read without the class lock, even though
     * init and shutdown change the initialized flag while holding it.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);
    private static AtomicBoolean sIsTestMode = new AtomicBoolean(false);

    public static void setTestMode(boolean testMode)
    {
        sIsTestMode.set(testMode);
    }

    public static boolean isTestMode()
    {
        return sIsTestMode.get();
    }

    private static void setInitialized(boolean initialized)
    {
        sInitialized.set(initialized);
    }

    public static boolean isInitialized()
    {
        return sInitialized.get();
    }

    /**
     * Until setBannerLayoutParams or initBannerAd replaces them, the stored params are
     * WRAP_CONTENT with no rules. The result goes through AdUtils.copyLayoutParams rather than
     * handing out the stored object.
     */
    public static RelativeLayout.LayoutParams getBannerLayoutParams()
    {
        return AdUtils.copyLayoutParams(sBannerLayoutParams);
    }

    /**
     * The flag stops a later initBannerAd from rebuilding these params out of the parent's rules.
     * A rotated banner still overrides them.
     */
    public static void setBannerLayoutParams(RelativeLayout.LayoutParams layoutParams)
    {
        sBannerLayoutParams = layoutParams;
        sBannerLayoutParamsSet = true;
    }

    private static String sSupersonicUserId;

    public static synchronized void setSupersonicUserId(String userId)
    {
        XILog.v(TAG, "Setting Supersonic UserId to: " + userId);
        sSupersonicUserId = userId;
    }

    public static synchronized String getSupersonicUserId()
    {
        return sSupersonicUserId;
    }

    private static String sAppShortName;

    public static String getAppShortName()
    {
        return sAppShortName;
    }

    private static String sAppPlatformName = "android";

    public static String getPlatform()
    {
        return sAppPlatformName;
    }

    public static final String VERSION = "1.8.0";

    private static String sAppVersion;

    public static String getAppVersion()
    {
        return sAppVersion;
    }

    public static void setConfigServerHost(String host)
    {
        AdManager.setConfigServerHost(host);
    }

    /**
     * Each event goes to four places: a log line, AdStatsCollector (network id, or 0 when there
     * are no settings), AdIngaStats, and the app's Handler if one is set.
     */
    static void sendAppEvent(int eventId, AdNetworkSettings networkSettings)
    {
        XILog.i(TAG, "onAdEvent " + (networkSettings != null ? networkSettings : "") + " " + AdEvent.getEventName(eventId) + (networkSettings != null ? " param1: " + networkSettings.param1 + " param2: " + networkSettings.param2 : ""));

        AdStatsCollector.add(eventId, (networkSettings != null ? networkSettings.id : 0));

        AdIngaStats.add(eventId, networkSettings);

        // The listener is read once into a local, so the null check and the send both use the same
        // Handler even if setAdListener runs meanwhile.
        Handler listener = sAdListener;
        if (null != listener)
        {
            // With settings, the message has what = eventId, arg1 = network id, arg2 = 0 and obj =
            // network name. Without settings it carries only the event id.
            final Message resultMsg = ((null != networkSettings) ? Message.obtain(listener, eventId, networkSettings.id, 0, networkSettings.getName()) : Message.obtain(listener, eventId));
            resultMsg.sendToTarget();
        }
    }

    /**
     * A null filter means no filtering. Shutdown sets both back to null, and so does passing null
     * to the setters.
     */
    private static SparseBooleanArray sBannerNetworks = null;
    private static SparseBooleanArray sInterNetworks = null;

    public static void setBannerNetworks(SparseBooleanArray networks)
    {
        XILog.e(TAG, "Setting Banner Networks Filter to: " + networks);
        sBannerNetworks = networks;
    }

    public static void setInterNetworks(SparseBooleanArray networks)
    {
        XILog.e(TAG, "Setting Inter Networks Filter to: " + networks);
        sInterNetworks = networks;
    }

    public static void printNetworkFilters()
    {
        XILog.w(TAG, "Banner Networks Filter: " + sBannerNetworks);
        XILog.w(TAG, "Inter Networks Filter: " + sInterNetworks);
    }

    /**
     * An on/off map: a null filter enables every network; an id stored as false is off, one stored
     * as true or absent from it is on.
     */
    public static boolean isAdNetworkEnabled(int networkId, boolean inter)
    {
        if (inter)
        {
            return (null == sInterNetworks) || sInterNetworks.get(networkId, true);
        }
        else
        {
            return (null == sBannerNetworks) || sBannerNetworks.get(networkId, true);
        }
    }

    /**
     * Banner sizes are in dp. Tablets get 728x90, everything else 320x50.
     */
    public static final int PHONE_WIDTH = 320;
    public static final int PHONE_HEIGHT = 50;
    public static final int TABLET_WIDTH = 728;
    public static final int TABLET_HEIGHT = 90;
    /**
     * Zero means not yet computed. The first getBannerWidth or getBannerHeight call fixes the
     * value for the life of the process, including after shutdown.
     */
    private static int sBannerWidth = 0;
    private static int sBannerHeight = 0;

    public static int getBannerWidth(Activity activity)
    {
        if (sBannerWidth == 0)
        {
            sBannerWidth = XIDevice.isTablet(activity) ? TABLET_WIDTH : PHONE_WIDTH;
        }

        return sBannerWidth;
    }

    public static int getBannerHeight(Activity activity)
    {
        if (sBannerHeight == 0)
        {
            sBannerHeight = XIDevice.isTablet(activity) ? TABLET_HEIGHT : PHONE_HEIGHT;
        }

        return sBannerHeight;
    }

    private static RelativeLayout.LayoutParams sBannerLayoutParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Set by setBannerLayoutParams, so initBannerAd keeps params the app supplied.
     */
    private static boolean sBannerLayoutParamsSet = false;
    /**
     * Guards against adding a second AdLayout. Shutdown clears it so initBannerAd can add a new
     * container afterwards.
     */
    private static boolean sAdContainerSet = false;
    private static Handler sAdListener = null;

    /**
     * Synchronized on the class, like init and shutdown, which also assign the listener.
     */
    public static synchronized void setAdListener(Handler listener)
    {
        sAdListener = listener;
    }

    public static void initBannerAd(Activity activity, RelativeLayout parent, int rotationAngle)
    {
        // Non-zero rotation replaces all alignment rules and centers the ad container;
        // the container must be aligned with either ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT
        synchronized (AdHandler.class)
        {
            // The container is created only once per init/shutdown cycle. With a null parent the
            // call does nothing at all, not even a warning.
            if ((null != parent) && !sAdContainerSet)
            {
                XILog.i(TAG, "initBannerAd Setting Ad Container");
                AdLayout adContainer = new AdLayout(activity);
                sAdContainerSet = true;

                adContainer.setAutoRefresh(true);

                boolean alignRight = false;
                boolean revertRules = false;
                boolean rotateCCW = false;

                // The parent must carry RelativeLayout.LayoutParams, since the cast fails
                // otherwise. Its rules array, indexed by rule verb, decides both the alignment and
                // the rotation side.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                final int[] rules = layoutParams.getRules();

                // Only 90 and 270 count as rotations. 0 means no rotation, and any other angle is
                // logged as invalid usage and treated like 0.
                if ((rotationAngle == ROTATE_CW) || (rotationAngle == ROTATE_CCW))
                {
                    revertRules = true;

                    if (rotationAngle == ROTATE_CCW)
                    {
                        rotateCCW = true;
                    }

                    // Rotation needs a left or right alignment so it knows which edge to shift
                    // toward. If both are set, right wins.
                    if ((rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) || (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0))
                    {
                        alignRight = (rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
                    }
                    else
                    {
                        XILog.invalidUsage(TAG, "initBannerAd Wrong banner container alignment specified for rotation!");
                        // Without left or right alignment the rotation is dropped. revertRules
                        // stays false, so neither the params rewrite nor setRotation happens.
                        revertRules = false;
                    }
                }
                else if (0 != rotationAngle)
                {
                    XILog.invalidUsage(TAG, "initBannerAd Invalid angle [" + rotationAngle + "] is specified for banner rotation!");
                }

                // Params are rebuilt when the app never supplied its own or when rotation forces
                // new rules. Otherwise the app's params are kept.
                if (!sBannerLayoutParamsSet || revertRules)
                {
                    sBannerLayoutParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                    if (!revertRules)
                    {
                        // Copies every non-zero rule of the parent onto the banner params.
                        // addRule(int) sets each verb to TRUE, so an anchor id the parent held for
                        // a rule is not carried over.
                        for (int i = 0; i < rules.length; ++i)
                        {
                            if (rules[i] != 0)
                            {
                                sBannerLayoutParams.addRule(i);
                            }
                        }
                    }
                    else
                    {
                        // Under rotation the banner is centered horizontally. It is pinned to the
                        // top only for a left-aligned parent rotated counter-clockwise (270), and
                        // to the bottom for the other three cases.
                        sBannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        sBannerLayoutParams.addRule((!alignRight && rotateCCW) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }

                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // dp to pixels. A phone at density 2.0 gets 320x50 dp = 640x100 px.
                int adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerWidth(activity), metrics);
                int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getBannerHeight(activity), metrics);
                XILog.v(TAG, "initBannerAd Banner Dimensions: " + adWidth + " x " + adHeight);

                // The container gets an exact pixel size. The rule-based sBannerLayoutParams are
                // kept for later use and are not applied here.
                parent.addView(adContainer,
                        new RelativeLayout.LayoutParams(
                                adWidth,
                                adHeight));

                if (revertRules)
                {
                    XILog.i(TAG, "initBannerAd Applying Rotation: " + rotationAngle);
                    parent.setRotation(rotationAngle); // rotate
                    // After rotating by 90 or 270, the parent's visible footprint shifts by half
                    // the width-height difference. At 640x100 px that is (640-100)/2 = 270 px,
                    // positive toward the right edge and negative toward the left.
                    int translation = (alignRight ? 1 : -1) * ((adWidth - adHeight) / 2);
                    parent.setTranslationX((float)translation);
                }
            }
            else if (sAdContainerSet)
            {
                XILog.invalidUsage(TAG, "initBannerAd Ad Container is already Set!");
            }
        }
    }

    public static void initBannerAd(Activity activity, RelativeLayout parent)
    {
        initBannerAd(activity, parent, 0);
    }

    private static String sUserAgent;

    public static String getUserAgent()
    {
        return sUserAgent;
    }

    private static String sDeviceId;

    /**
     * The id is stored only when the callback reports it. So getDeviceId returns null until then,
     * and stays null if the lookup fails, which is just logged.
     */
    private static void getDeviceId(Activity activity)
    {
        XIDevice.getGoogleAID(activity, new XIDevice.AIDGetter()
        {
            @Override
            public void onGetAID(String id)
            {
                XILog.v(TAG, "Google AID: " + id);
                AdHandler.sDeviceId = id;
            }

            @Override
            public void onGetAIDFailed(Exception e)
            {
                XILog.w(TAG, "Failed to read Google AID: " + e);
            }
        });
    }

    protected static String getDeviceId()
    {
        return sDeviceId;
    }

    private static AdManager sAdManager = null;

    /**
     * Synchronized and guarded by the initialized flag, so a second call only logs. Any exception
     * is caught and logged, and because setInitialized(true) is the last step, a failed init
     * leaves the module uninitialized and init can be tried again.
     */
    public synchronized static void init(final Activity activity, String appShortName, String deviceType, RelativeLayout parent, Handler listener, int rotationAngle)
    {
        try
        {
            if (!isInitialized())
            {
                sAppShortName = appShortName;
                sAppPlatformName = deviceType;

                XIDevice.getPlayServicesVersion(activity);

                // Device id, user agent and app version are fetched only when still null. They
                // survive shutdown, so a later init reuses them.
                if (null == sDeviceId)
                {
                    getDeviceId(activity);
                }

                if (null == sUserAgent)
                {
                    sUserAgent = AdUtils.getUserAgent(activity);
                    XILog.i(TAG, "User-Agent: " + sUserAgent);
                }

                if (null == sAppVersion)
                {
                    sAppVersion = AdUtils.getAppVersion(activity);
                }

                AdNetwork.init();

                float density = activity.getResources().getDisplayMetrics().density;
                Point screenSize = XIDevice.getScreenSize(activity);
                XILog.i(TAG, "Screen: " + screenSize.x + "x" + screenSize.y + " density: " + density +
                        " dp: " + (int)((float)screenSize.x / density) + "x" + (int)((float)screenSize.y / density));

                XILog.ii(TAG, "Init Ad Module: " + "ShortName [" + sAppShortName + "] Platform [" + sAppPlatformName + "] AppVersion [" + sAppVersion + "] LibVersion [" + getVersion() + "] isTablet [" + XIDevice.isTablet(activity) + "]");

                // The banner container is placed before the listener and the manager exist. The
                // AdLayout made there waits for the config-loaded callback below.
                if (null != parent)
                {
                    initBannerAd(activity, parent, rotationAngle);
                }

                setAdListener(listener);

                // The new AdManager replaces any earlier one. Its config-loaded callback is what
                // lets AdLayout start using the loaded network config.
                sAdManager = new AdManager(activity, new AdManager.ConfigLoaderListener()
                {
                    @Override
                    public void onConfigLoaded()
                    {
                        AdLayout.doConfigLoaded();
                    }
                });

                setInitialized(true);
            }
            else
            {
                XILog.invalidUsage(TAG, "Ad Module is already Initialized!");
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "init Exception: ", e);
        }
    }

    /**
     * Shows the dialog and reports, on dismissal, whatever shouldRestrictDataCollection holds at
     * that moment. A dismissal without an answer reports the earlier value, which is false by
     * default.
     */
    public static void showGdprDialog(final Activity activity, final GdprDialog.UserChoiceListener userChoiceListener)
    {
        GdprDialog gdprDialog = new GdprDialog(activity);
        gdprDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                userChoiceListener.onUserChoiceReady(shouldRestrictDataCollection());
            }
        });

        gdprDialog.show();
    }

    public static void init(Activity activity, String appShortName, String deviceType, RelativeLayout parent, Handler listener)
    {
        init(activity, appShortName, deviceType, parent, listener, 0);
    }

    public static void init(final Activity activity, String appShortName, String deviceType, Handler listener)
    {
        init(activity, appShortName, deviceType, null, listener, 0);
    }

    public static void init(final Activity activity, String appShortName, String deviceType)
    {
        init(activity, appShortName, deviceType, null, null, 0);
    }

    /**
     * Reached only through onDestroy, after the adapters have been destroyed. Calling it while
     * uninitialized logs invalid usage and changes nothing.
     */
    private synchronized static void shutdown(boolean bannerOnly)
    {
        try
        {
            if (isInitialized())
            {
                XILog.i(TAG, "Shutting Down " + ((bannerOnly) ? "Banner View" : "Ad Module"));

                // Cleared in both modes, so a later initBannerAd can attach a fresh container.
                sAdContainerSet = false;

                AdLayout.shutdown();

                // The banner-only flag is passed on, so the manager can decide what to keep.
                sAdManager.shutdown(bannerOnly);

                // Special case for Banner-only shutdown, the rest of the Ad module has to keep functioning
                if (!bannerOnly)
                {
                    // Full shutdown also clears the initialized flag, the manager, the listener
                    // and both network filters. After that, every ad call fails checkConfigLoaded
                    // until init is called again.
                    AdNetwork.shutdown();

                    setInitialized(false);
                    sAdManager = null;
                    sAdListener = null;
                    sBannerNetworks = null;
                    sInterNetworks = null;
                }
            }
            else
            {
                XILog.invalidUsage(TAG, "Shutdown: Module is Not Initialized");
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "shutdown Exception: ", e);
        }
    }

    /**
     * The only rotation angles initBannerAd accepts, in degrees.
     */
    public static final int ROTATE_CW = 90;
    public static final int ROTATE_CCW = 270;

    /**
     * Starts as Color.BLUE until setTextColor is called.
     */
    private static int sTextColor = Color.BLUE;

    public static void setTextColor(int color)
    {
        sTextColor = color;
    }

    public static int getTextColor()
    {
        return sTextColor;
    }

    /**
     * Gate for every ad request. It fails when init has not completed or the manager's config has
     * not loaded yet. The silent flag hides only the not-initialized message, and the
     * config-not-loaded case is always logged.
     */
    static boolean checkConfigLoaded(String caller, boolean silent)
    {
        if (!isInitialized())
        {
            if (!silent) { XILog.invalidUsage(TAG, caller + " AdHandler is not Initialized!"); }
            return false;
        }

        if (!sAdManager.isConfigLoaded())
        {
            XILog.invalidUsage(TAG, caller + " Network Config is not Loaded!");
            return false;
        }

        return true;
    }

    private static boolean checkConfigLoaded(String caller)
    {
        return checkConfigLoaded(caller, false);
    }

    /**
     * UNKNOWN is what the state getters return when the gate fails or an exception is caught. The
     * other three values come from the manager.
     */
    public static enum AdState
    {
        UNKNOWN, NOT_LOADED, LOADING, LOADED
    }

    /**
     * Returns null when the module is not ready or an exception is thrown, so callers must handle
     * null.
     */
    static AdConfigExtra getConfigExtra()
    {
        try
        {
            if (checkConfigLoaded("getConfigExtra"))
            {
                return sAdManager.getExtra();
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "getConfigExtra Exception: ", e);
        }

        return null;
    }

    static void setPreloadEnabled(int networkId, boolean preload)
    {
        try
        {
            if (checkConfigLoaded("setPreloadEnabled"))
            {
                sAdManager.setPreloadEnabled(networkId, preload);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "setPreloadEnabled Exception: ", e);
        }
    }

    /**
     * Returns true once the request has been handed to the manager, not when an ad has loaded.
     */
    protected static boolean loadBannerAd(Activity activity)
    {
        try
        {
            if (checkConfigLoaded("loadBannerAd"))
            {
                sAdManager.loadBannerAd(activity);
                return true;
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "loadBannerAd Exception: ", e);
        }

        return false;
    }

    /**
     * The load and show methods return the manager's answer. They return false when the module is
     * not initialized, the config is not loaded, or an exception is caught.
     */
    public synchronized static boolean loadInterstitialAd(Activity activity)
    {
        XILog.v(TAG, "loadInterstitialAd");
        try
        {
            if (checkConfigLoaded("loadInterstitialAd"))
            {
                return sAdManager.loadInterstitialAd(activity);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "loadInterstitialAd Exception: ", e);
        }

        return false;
    }

    public synchronized static boolean showInterstitialAd(Activity activity)
    {
        XILog.v(TAG, "showInterstitialAd");

        try
        {
            if (checkConfigLoaded("showInterstitialAd"))
            {
                return sAdManager.showInterstitialAd(activity);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "showInterstitialAd Exception: ", e);
        }

        return false;
    }

    public synchronized static AdState getInterstitialAdState()
    {
        XILog.v(TAG, "getInterstitialAdState");
        try
        {
            if (checkConfigLoaded("isInterstitialAdLoaded"))
            {
                return sAdManager.getInterstitialAdState();
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "isInterstitialAdLoaded Exception: ", e);
        }

        return AdState.UNKNOWN;
    }

    public synchronized static boolean loadRewardedVideoAd(Activity activity)
    {
        XILog.v(TAG, "loadRewardedVideoAd");
        try
        {
            if (checkConfigLoaded("loadRewardedVideoAd"))
            {
                return sAdManager.loadRewardedVideoAd(activity);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "loadInterstitialAd Exception: ", e);
        }

        return false;
    }

    public synchronized static boolean showRewardedVideoAd(Activity activity)
    {
        XILog.v(TAG, "showRewardedVideoAd");

        try
        {
            if (checkConfigLoaded("showRewardedVideoAd"))
            {
                return sAdManager.showRewardedVideoAd(activity);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "showInterstitialAd Exception: ", e);
        }

        return false;
    }

    public synchronized static AdState getRewardedVideoAdState()
    {
        XILog.v(TAG, "getRewardedVideoAdState");
        try
        {
            if (checkConfigLoaded("isRewardedVideoAdLoaded"))
            {
                return sAdManager.getRewardedVideoAdState();
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "isRewardedVideoAdLoaded Exception: ", e);
        }

        return AdState.UNKNOWN;
    }

    /**
     * Custom ads are keyed by customId. The load and show calls report nothing back, so use
     * getCustomAdState to follow progress.
     */
    public synchronized static void loadCustomAd(Activity activity, int customId)
    {
        XILog.v(TAG, "loadCustomAd");
        try
        {
            if (checkConfigLoaded("loadCustomAd"))
            {
                sAdManager.loadCustomAd(activity, customId);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "loadCustomAd Exception: ", e);
        }
    }

    public synchronized static void showCustomAd(Activity activity, int customId)
    {
        XILog.v(TAG, "showCustomAd");
        try
        {
            if (checkConfigLoaded("showCustomAd"))
            {
                sAdManager.showCustomAd(activity, customId);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "showCustomAd Exception: ", e);
        }
    }

    public synchronized static AdState getCustomAdState(int customId)
    {
        XILog.v(TAG, "getCustomAdState");
        try
        {
            if (checkConfigLoaded("isCustomAdLoaded"))
            {
                return sAdManager.getCustomAdState(customId);
            }
        }
        catch (Exception e)
        {
            XILog.e(TAG, "isCustomAdLoaded Exception: ", e);
        }

        return AdState.UNKNOWN;
    }

    /**
     * Lifecycle forwarders hold the class lock and swallow exceptions so that a failing adapter
     * cannot break the host activity's callback.
     */
    public synchronized static void onPause(Activity activity)
    {
        try
        {
            XILog.v(TAG, "onPause");
            AdAdapterWrapper.doPause(activity);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onPause Exception: ", e);
        }
    }

    public synchronized static void onResume(Activity activity)
    {
        try
        {
            XILog.v(TAG, "onResume");
            AdAdapterWrapper.doResume(activity);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onResume Exception: ", e);
        }
    }

    public synchronized static void onStart(Activity activity)
    {
        try
        {
            XILog.v(TAG, "onStart");
            AdAdapterWrapper.doStart(activity);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onStart Exception: ", e);
        }
    }

    public synchronized static void onDestroy(Activity activity, boolean bannerOnly)
    {
        try
        {
            XILog.v(TAG, "onDestroy");
            // Adapters are destroyed before shutdown, so they are released even when the manager
            // is torn down only for the banner.
            AdAdapterWrapper.doDestroy(activity);
            shutdown(bannerOnly);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onDestroy Exception: ", e);
        }
    }

    public static void onDestroy(Activity activity)
    {
        onDestroy(activity, false);
    }

    /**
     * Removes only the banner side. The module stays initialized, and interstitial, rewarded and
     * custom calls keep working.
     */
    public synchronized static void destroyBannerAd(Activity activity)
    {
        onDestroy(activity, true);
    }

    public synchronized static void onStop(Activity activity)
    {
        try
        {
            XILog.v(TAG, "onStop");
            AdAdapterWrapper.doStop(activity);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onStop Exception: ", e);
        }
    }

    /**
     * Returns AdNetwork's answer on whether the press was handled, and false if an exception is
     * thrown, so the host should do its own back handling then.
     */
    public synchronized static boolean onBackPressed()
    {
        try
        {
            XILog.v(TAG, "onBackPressed");
            return AdNetwork.doBackPressed();
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onBackPressed Exception: ", e);
        }

        return false;
    }

    public synchronized static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            XILog.v(TAG, "onRequestPermissionsResult");
            AdAdapterWrapper.doRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onRequestPermissionsResult Exception: ", e);
        }
    }

    public synchronized static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data)
    {
        try
        {
            XILog.v(TAG, "onActivityResult");
            AdAdapterWrapper.doActivityResult(activity, requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            XILog.e(TAG, "onActivityResult Exception: ", e);
        }
    }

    /**
     * Returns the VERSION constant, which init also writes to its startup log line.
     */
    public static String getVersion()
    {
        return VERSION;
    }
}
