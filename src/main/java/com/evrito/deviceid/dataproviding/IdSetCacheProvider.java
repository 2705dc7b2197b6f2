/*
 * Stores and reads device identifiers in one SharedPreferences file, with a getter and setter pair
 * per key from PreferencesConsts. Getters return null for a key that was never set. Setters use
 * apply(), so the new value is visible in memory at once while the disk write happens in the
 * background.
 */
package com.evrito.deviceid.dataproviding;

import static com.evrito.deviceid.dataproviding.PreferencesConsts.*;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * Provide preferences management methods
 */
public class IdSetCacheProvider {

    public IdSetCacheProvider(Context context) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Opened once in the constructor with MODE_PRIVATE, so only this app can read the file.
     */
    final SharedPreferences prefs;

    public String anonymousDeviceId() {
        return prefs.getString(ANONYMOUS_DEVICE_ID_KEY, null);
    }

    /**
     * Writes the same key that anonymousDeviceId reads.
     */
    public void setAnalyticsId(String identifier) {
        prefs.edit().putString(ANONYMOUS_DEVICE_ID_KEY, identifier).apply();
    }

    public String uidLaunch() {
        return prefs.getString(UID_LAUNCH_KEY, null);
    }

    public void setUidLaunch(String identifier) {
        prefs.edit().putString(UID_LAUNCH_KEY, identifier).apply();
    }

    public String uidShared() {
        return prefs.getString(UID_SHARED_KEY, null);
    }

    public void setUidShared(String identifier) {
        prefs.edit().putString(UID_SHARED_KEY, identifier).apply();
    }

    public String afdiLaunch() {
        return prefs.getString(AFDI_LAUNCH_KEY, null);
    }

    public void setAfdiLaunch(String identifier) {
        prefs.edit().putString(AFDI_LAUNCH_KEY, identifier).apply();
    }

    public String afdiShared() {
        return prefs.getString(AFDI_SHARED_KEY, null);
    }

    public void setAfdiShared(String identifier) {
        prefs.edit().putString(AFDI_SHARED_KEY, identifier).apply();
    }

    public String customerDeviceId() {return prefs.getString(CUSTOMER_DEVICE_ID, null);}

    public void setCustomerDeviceId(String customerDeviceId) {prefs.edit().putString(CUSTOMER_DEVICE_ID, customerDeviceId).apply();}
}
