/*
 * Keeps the newest device location in static state. Once permitted, init seeds it from each
 * enabled provider's last known fix and registers one listener for updates, and keep filters every
 * fix by its time. getCurrentLocation reads the state and removeAllLocationListeners stops the
 * updates. Every entry point is synchronized on the class, so the listener on the main looper and
 * callers on other threads use the fields under one lock.
 */
package com.xi.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's location for ad requests: init listens on the enabled providers (with the location permission), and
 * getCurrentLocation gives the newest fix, or null when there is none.
 */
public final class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();
    private static LocationManager sManager = null;
    private static Location sLocation = null;

    private static final LocationListener sListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            keep(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtil() {
    }

    public static synchronized void init(Activity activity) {
        // A set manager means init has already run. A call refused for lack of permission leaves
        // it null, so a later call can try again.
        if (activity == null || sManager != null) {
            return;
        }
        // Either the coarse or the fine permission is enough.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AdLog.w(TAG, "No location permission");
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : manager.getProviders(true)) {
            try {
                keep(manager.getLastKnownLocation(provider));
                // Asks for updates with a minimum interval of 60000 ms and no minimum distance,
                // delivered on the main thread. A provider that throws is skipped, and the others
                // still register.
                manager.requestLocationUpdates(provider, 60000, 0, sListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                AdLog.w(TAG, "Location provider " + provider + ": " + e);
            }
        }
        sManager = manager;
    }

    /** The newest fix received or last known, or null. */
    public static synchronized Location getCurrentLocation() {
        return sLocation;
    }

    public static synchronized void removeAllLocationListeners() {
        if (sManager != null) {
            sManager.removeUpdates(sListener);
            // Cleared so that init can register again.
            sManager = null;
        }
    }

    private static synchronized void keep(Location location) {
        // Keeps a fix only if it is not older than the current one. For example, a fix timed 1000
        // is replaced by an update timed 1000 or later, but not by one timed 900.
        if (location != null && (sLocation == null || location.getTime() >= sLocation.getTime())) {
            sLocation = location;
        }
    }
}
