/*
 * Static checks of the active network from ConnectivityManager: whether it is connected, whether
 * it is faster than 2G, and its type name. A missing service or no active network counts as not
 * connected.
 */
package com.nornelia.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the device's network connection.
 */
public class ConnectivityChecker {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Connected through anything but a 2G mobile network (GPRS, EDGE, CDMA, 1xRTT, iDEN).
     */
    public static boolean isFastConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return false;
        // Any connected network that is not mobile, such as Wi-Fi, counts as fast without its
        // subtype being checked.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            // Every other mobile subtype counts as fast, including NETWORK_TYPE_UNKNOWN.
            default:
                return true;
        }
    }

    /**
     * Connection type name: WIFI, MOBILE, ... or NONE.
     */
    public static String connectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getTypeName gives names such as "WIFI" or "MOBILE"; a network that exists but is not
        // connected reports NONE, just like no network at all.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
