/*
 * Base for ad adapters. The load, show and isLoaded defaults here log and return false or the
 * shared loaded flag, for subclasses to override. initAdapter runs onCreate once, on the UI
 * thread, followed by setSdkLogEnabled. An adapter that calls registerForAppCallbacks from its
 * onCreate is stored in a static registry keyed by its tag, and the static do* methods forward
 * Activity lifecycle, permission and activity-result events to each adapter in that registry.
 * Static helpers turn a bitmask of AD_NETWORK_ flags into names, and getMaxOsVersion finds the
 * newest Android version code once by reflection.
 */
package com.xi.adhandler.obj;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.xi.adhandler.util.XILog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base abstract class for all ad adapters - defines all abstract methods an adapter must implement.
 */
public abstract class AdAdapterWrapper {

    // Networks
    public static final int AD_NETWORK_BANNER = 1;
    /**
     * Each type is a distinct bit, so one mask can hold several, e.g. BANNER|REWARDED = 5.
     */
    public static final int AD_NETWORK_INTER = 2;
    public static final int AD_NETWORK_REWARDED = 4;
    public static final int AD_NETWORK_CUSTOM = 8;

    // Network Options
    public static final String NONE = "";
    public static final String BANNER = "Banner";
    public static final String INTER = "Inter";
    public static final String CUSTOM = "Custom";
    public static final String REWARDED = "Rewarded Video";

    /**
     * One letter per set bit, in the fixed order B, I, R, C; e.g. 3 gives "BI" and 12 gives "RC".
     */
    public static String getNetworkTypeCode(int networks) {
        return (((networks & AD_NETWORK_BANNER) > 0) ? "B" : NONE) +
            (((networks & AD_NETWORK_INTER) > 0) ? "I" : NONE) +
                (((networks & AD_NETWORK_REWARDED) > 0) ? "R" : NONE) +
                    (((networks & AD_NETWORK_CUSTOM) > 0) ? "C" : NONE);
    }

    /**
     * Joins the names with no separator, so 5 gives "BannerRewarded Video".
     */
    public static String getNetworkTypeString(int networks) {
        return (((networks & AD_NETWORK_BANNER) > 0) ? BANNER : NONE) +
            (((networks & AD_NETWORK_INTER) > 0) ? INTER : NONE) +
                (((networks & AD_NETWORK_REWARDED) > 0) ? REWARDED : NONE) +
                    (((networks & AD_NETWORK_CUSTOM) > 0) ? CUSTOM : NONE);
    }

    public static final String TAG = "AdAdapterWrapper";
    private boolean mInitialized = false;
    /**
     * Static, so it is shared by every adapter; filled only by registerForAppCallbacks, with one
     * adapter per tag, and read by the do* dispatchers.
     */
    private static Map<String, AdAdapterWrapper> sAppCallbacksRegistry  = new HashMap<>();

    /**
     * Default lower bound of the OS range an adapter accepts.
     */
    public int getMinOsVersion() { return Build.VERSION_CODES.HONEYCOMB; }

    /**
     * Shared by all instances; -1 means not yet computed, so the reflection scan runs on first use
     * and again only if it found no version code.
     */
    private static int sLatestOsVersion = -1;
    public int getMaxOsVersion() {
        if (sLatestOsVersion == -1) {
            checkLatestAndroidVersionCode();
        }
        return sLatestOsVersion;
    }

    private void checkLatestAndroidVersionCode() {
        // Check Build.VERSION_CODES and return the latest version.
        Field[] fields = Build.VERSION_CODES.class.getDeclaredFields();
        Integer versionCode;
        for (Field field : fields) {
            // Only the static constants are version codes; an instance field (Robolectric adds
            // one to the classes it loads) has no value without an object.
            if (!Modifier.isStatic(field.getModifiers())) continue;
            try {
                versionCode = (Integer) field.get(null);
                // Keeps the highest code seen but skips CUR_DEVELOPMENT, which is larger than any
                // released code, so the result is the newest released version the running platform
                // defines.
                if (sLatestOsVersion < versionCode && versionCode != Build.VERSION_CODES.CUR_DEVELOPMENT) {
                    sLatestOsVersion = versionCode;
                }
            } catch (IllegalAccessException e) {
                XILog.e(TAG, "Latest android Version could not be read.");
                e.printStackTrace();
            }
        }
    }


    /**
     * Atomic, so a value written on one thread is seen by reads on another; the default
     * isXxxAdLoaded methods report it.
     */
    private AtomicBoolean mAdLoaded = new AtomicBoolean(false);
    public final void setAdLoaded(boolean alive) { mAdLoaded.set(alive); }
    public final boolean isAdLoaded() { return mAdLoaded.get(); }


    // Return adapter name:
    protected String getTag() {
        // To override it just return TAG constant defined by the actual adapter.
        return this.getClass().getSimpleName();
    }

    // Return version of wrapped SDK:
    public abstract String getSdkVersion();

    //Return all supported AD_NETWORK_ types supported by the adapter
    public abstract int getSupportedNetworkTypes();

    // Return true for networks which ads are auto loaded.
    public boolean isAutoLoad() { return false; }
    /**
     * AdSlot reads these two flags to decide which networks serve PRELOADED and MANUAL requests.
     */
    public boolean isPreLoaded() { return false; }

    /* Optional - maybe used to do initialization:
     * Override these to perform specific custom actions on ad context
     */
    protected void onCreate(Activity context, AdNetworkSettings settings) {}
    public abstract void setSdkLogEnabled(Activity context, boolean enabled);
    protected synchronized void registerForAppCallbacks() {
        String tag = getTag();
        XILog.i(TAG, "Registering " + tag + " for App Callbacks");
        // Accepts the call only when its caller's frame, the one after this method's (frame 3 on
        // ART, 2 on the JVM), is onCreate. Calling this through any extra helper method shifts the
        // frame, and the call is rejected. A duplicate tag keeps the first adapter and only
        // reports an API error.
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        int caller = 1;
        while (caller < frames.length && !frames[caller - 1].getMethodName().equals("registerForAppCallbacks")) caller++;
        if (caller < frames.length && frames[caller].getMethodName().equals("onCreate")) {
            // Keyed by getTag, which defaults to the simple class name, so two instances of one
            // adapter class share a key.
            AdAdapterWrapper adapt = sAppCallbacksRegistry.get(tag);
            if (adapt == null) {
                sAppCallbacksRegistry.put(tag, this);
            } else {
                XILog.apiError(TAG, "Adapter " + tag + " is already registered" +
                    "for App Callbacks");
            }
        } else {
            XILog.apiError(TAG, "registerForAppCallbacks must be called from Adapter onCreate" +
                "method");
        }
    }

    protected void onStart(Activity context) {}
    protected void onPause(Activity context) {}
    protected void onResume(Activity context) {}
    protected void onStop(Activity context) {}
    protected void onDestroy(Activity context) {}
    protected void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {}
    protected void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {}
    public boolean onBackPressed() { return true; }


    // Static methods dispatching lifecycle callbacks to the registered adapters
    public static void doStart(Activity context) {
        // Visits each registered adapter in HashMap order, which is unspecified; an exception
        // thrown by one adapter stops the dispatch for the rest.
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onStart(context);
        }
    }

    public static void doPause(Activity context) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onPause(context);
        }
    }

    public static void doResume(Activity context) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onResume(context);
        }
    }

    public static void doStop(Activity context) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onStop(context);
        }
    }

    public static void doDestroy(Activity context) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onDestroy(context);
        }
    }

    public static void doRequestPermissionsResult(int requestCode, String permissions[],
                                                 int[] grantResults) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onRequestPermissionsResult(requestCode, permissions,grantResults);
        }
    }

    public static void doActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, AdAdapterWrapper> entry: sAppCallbacksRegistry.entrySet()) {
            entry.getValue().onActivityResult(context, requestCode, resultCode, data);
        }
    }

    private void doCreateAdapter(final Activity context, AdNetworkSettings settings) {
        // If onCreate throws, setSdkLogEnabled is skipped; any Exception is logged here and does
        // not reach the caller of initAdapter.
        try {
            onCreate(context, settings);
            setSdkLogEnabled(context, XILog.sdkLogEnabled());
        } catch (Exception e) {
            XILog.e(TAG, "onCreate Exception in Adapter [" + settings + "]:" + e);
        }
    }

    /** Adapter initialization - runs once, on the UI thread. */
    public final void initAdapter(final Activity context, final AdNetworkSettings networkSettings)
    {
        if (!mInitialized) {
            // Runs onCreate directly when already on the main looper's thread, otherwise posts it
            // to the UI thread.
            if (context.getMainLooper().getThread() == Thread.currentThread()) {
                doCreateAdapter(context, networkSettings);
            } else {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doCreateAdapter(context, networkSettings);
                    }
                });
            }
            // Set before a posted Runnable has run, so a repeated call never schedules a second
            // onCreate, but off the UI thread onCreate may still be pending when this returns.
            mInitialized = true;
        }
    }

    public static enum AdOption {
        LOAD_NEXT_NETWORK, KEEP_BANNER_VIEW, DISABLE_NETWORK_ON_FAILURE, HANDLE_BANNER_CLICK,
        HANDLE_BANNER_IMPRESSION, LOAD_TIMEOUT_MS, DISABLE_PRELOAD, ENABLE_PRELOAD_ON_FAILURE
    }

    /* Release the current ad. */
    protected abstract void releaseAd();

    // Banner methods:
    public boolean loadBannerAd(Activity context) {
        // The load and show defaults all log a warning and return false.
        XILog.w(getTag(), "loadBannerAd is not implemented");
        return false;
    }

    public boolean loadInterstitialAd(Activity context) {
        XILog.w(getTag(), "loadInterstitialAd is not implemented");
        return false;
    }

    public boolean showInterstitialAd(Activity context) {
        XILog.w(getTag(), "showInterstitialAd is not implemented");
        return false;
    }

    public boolean isInterstitialAdLoaded() {
        XILog.v(getTag(), "isInterstitialAdLoaded is not implemented");
        // The isXxxAdLoaded defaults log at verbose level and report the flag set through
        // setAdLoaded.
        return isAdLoaded();
    }

    public boolean loadRewardedVideoAd(Activity context) {
        XILog.w(getTag(), "loadRewardedVideoAd is not implemented");
        return false;
    }


    public boolean showRewardedVideoAd(Activity context) {
        XILog.w(getTag(), "showRewardedVideoAd is not implemented");
        return false;
    }

    public boolean isRewardedVideoAdLoaded() {
        XILog.v(getTag(), "isRewardedVideoAdLoaded is not implemented");
        return isAdLoaded();
    }

    public boolean loadCustomAd(Activity context) {
        XILog.w(getTag(), "loadCustomAd is not implemented");
        return false;
    }

    public boolean showCustomAd(Activity context) {
        XILog.w(getTag(), "showInterstitialAd is not implemented");
        return false;
    }

    public boolean isCustomAdLoaded() {
        XILog.v(getTag(), "isCustomAdLoaded is not implemented");
        return isAdLoaded();
    }
}
