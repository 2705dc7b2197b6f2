/*
 * Describes one ad network: its code, the name of its SDK, an optional type mask and a prototype
 * adapter. The prototype supplies metadata and is also the class from which real adapters are
 * built by reflection. Almost every query first calls isActive, which checks the running OS
 * against the adapter's min and max versions and drops the prototype when the OS is outside them,
 * so the network reports inactive from then on. SdkDef separately records whether an SDK is
 * present by loading a named class.
 */
package com.xi.adhandler.obj;

import android.app.Activity;
import android.os.Build;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.util.XILog;

import java.lang.reflect.Constructor;

/**
 * AdNetworkDef definition class.
 */
public final class AdNetworkDef {

    public static final String TAG = "AdNetworkDef";
    private String              mSdkName = null;
    /**
     * Prototype adapter; null when none was given or after isActive rejected the OS version.
     */
    private AdAdapter           mAdapterWrapper = null;
    private int                 mNetworkCode = 0;
    /**
     * Explicit type mask; 0 means the adapter's own mask is used.
     */
    private int                 mNetworkType = 0;

    public AdNetworkDef(int netCode, SdkDef sdk, AdAdapter network, int networkType) {
        mSdkName = sdk.getSdkName();
        mAdapterWrapper = network;
        mNetworkCode = netCode;
        mNetworkType = networkType;
    }

    public static class SdkDef {

        private String  mSdkName = null;
        private boolean mSdkPresent = false;

        public SdkDef(String testClass, String sdkName) {
            mSdkName = sdkName;
            try {
                // Presence is detected by loading testClass; a missing class is only logged and
                // leaves mSdkPresent false.
                Class.forName(testClass);
                mSdkPresent = true;
            } catch (ClassNotFoundException e) {
                XILog.v(TAG, "No Class For SDK: [" + sdkName + "] " + e);
            }
        }

        public String getSdkName() {
            return mSdkName;
        }

        public boolean sdkOk() {
            return mSdkPresent;
        }
    }

    public String getSdkName() {
        return mSdkName;
    }

    public boolean isActive() {
        if (mAdapterWrapper != null) {
            int min = mAdapterWrapper.getMinOsVersion();
            int max = mAdapterWrapper.getMaxOsVersion();
            if (Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max ) {
                return true;
            }
            XILog.w(TAG, "Deactivating [" + mSdkName + "] SDK - min OS Ver: " + min +
                    ", SDK - max OS Ver: " + max + " cur OS Ver:" + Build.VERSION.SDK_INT);
            // Cleared so the check and warning are not repeated; the network stays inactive for
            // the life of this object.
            mAdapterWrapper = null;
        }
        return false;
    }

    public boolean isAutoLoad() {
        return (mAdapterWrapper != null && mAdapterWrapper.isAutoLoad());
    }

    public AdAdapter createAdapter(AdNetworkSettings settings, Activity activity) {
        if (isActive()) {
            try {
                Class<?> c = mAdapterWrapper.getClass();
                // Needs a public (AdNetworkSettings, Activity) constructor on the prototype's
                // class; a missing constructor or one that throws is logged and yields null.
                Constructor<?> ctor = c.getConstructor(AdNetworkSettings.class, Activity.class);
                Object iObject = ctor.newInstance(settings, activity);
                return (AdAdapter) iObject;
            } catch (Exception ex) {
                XILog.e(TAG, "createAdapter exception: " + ex);
            }
        }
        return null;
    }

    public String getSdkVersion() {
        return (isActive() ? mAdapterWrapper.getSdkVersion() : "inactive");
    }

    public final int getSupportedNetworkTypes() {
        // A positive mNetworkType overrides the adapter, e.g. 2 reports interstitial only even if
        // the adapter returns 3; the mask is returned even when inactive, but the supports checks
        // below still require isActive.
        return (mNetworkType > 0 ? mNetworkType :
                (isActive() ? mAdapterWrapper.getSupportedNetworkTypes() : 0));
    }

    public boolean isSupportedNetworkType(int netType) {
        return (isActive() && (getSupportedNetworkTypes() & netType) > 0);
    }

    public boolean supportsBanner() {
        return (isActive() && (getSupportedNetworkTypes() & AdAdapterWrapper.AD_NETWORK_BANNER) > 0);
    }

    public boolean supportsFullscreen() {
        return (isActive() && (getSupportedNetworkTypes()
                & (AdAdapterWrapper.AD_NETWORK_INTER | AdAdapterWrapper.AD_NETWORK_REWARDED)) > 0);
    }

    public final String getNetworkTypeCode() {
        // Appends "A" for an auto-loading adapter, so types 3 with auto-load give "BIA".
        return AdAdapterWrapper.getNetworkTypeCode(getSupportedNetworkTypes()) +
            ((isActive() && mAdapterWrapper.isAutoLoad()) ? "A" : "");
    }

    public int getNetworkCode() {
        return mNetworkCode;
    }

    public void initAdapter(Activity context, AdNetworkSettings networkSettings) {
        if (isActive()) {
            mAdapterWrapper.initAdapter(context, networkSettings);
        }
    }

    @Override
    public String toString() {
        return "[" + mSdkName + " code: [" + mNetworkCode + "] version: [" + getSdkVersion() + "] [" + getNetworkTypeCode() + "]";
    }
}
