/*
 * Checks whether the device has a connected active network and reports the result to the Unity
 * object NetworkManager. Instance must run before IsOnline, because it stores the
 * ConnectivityManager in a static field that IsOnline reads, and each call to Instance refreshes
 * that field.
 */
package com.evrito.nativenetworkutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class NetworkUtils {
    private static ConnectivityManager _connectivityManager;
    private static NetworkUtils _instance;

    /**
     * Each construction replaces the shared instance that Instance returns.
     */
    public NetworkUtils() {
        _instance = this;
    }

    public static NetworkUtils Instance(Context activity) {
        _connectivityManager = (ConnectivityManager) ((Activity) activity).getSystemService("connectivity");
        if (_instance == null) {
            _instance = new NetworkUtils();
        }
        return _instance;
    }

    // Reports the connection state to Unity; an empty message means online.
    public void IsOnline() {
        NetworkInfo info;
        ConnectivityManager connectivityManager = _connectivityManager;
        // A missing manager or no active network counts as offline and sends "false".
        boolean isConnected = connectivityManager != null && (info = connectivityManager.getActiveNetworkInfo()) != null && info.isConnected();
        UnityPlayer.UnitySendMessage("NetworkManager", "NetworkStateReceived", isConnected ? "" : "false");
    }
}
