/*
 * Collects device details for the ad code: whether the screen is tablet sized, the screen's pixel
 * size, the installed Google Play services version, and the Google advertising ID. isTablet relies
 * on getScreenSize and caches its answer in static fields. getGoogleAID runs the ID lookup on a
 * new thread and reports through an AIDGetter callback.
 */
package com.xi.adhandler.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class XIDevice {


    /**
     * Gets exactly one of the two callbacks per getGoogleAID call that has a non-null getter.
     */
    public interface AIDGetter {
        public void onGetAID(String aid);

        public void onGetAIDFailed(Exception e);
    }

    private static boolean sIsTabletSet = false;
    private static boolean sIsTablet = false;
    private static final String TAG = "Device";

    /**
     * Computes the answer on the first call and caches it, so later calls ignore their activity.
     * The screen counts as a tablet when its smaller side is at least 728 dp. For example
     * 1536x2048 px at density 2.0 is 768x1024 dp, and 768 passes.
     */
    public static boolean isTablet(Activity activity) {
        if(!sIsTabletSet) {
            Point size = getScreenSize(activity);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            float widthDp = size.x / displayMetrics.density;
            float heightDp = size.y / displayMetrics.density;
            float smallestWidthDp = Math.min(widthDp, heightDp);
            if(smallestWidthDp >= 728) {
                sIsTablet = true;
            } else {
                sIsTablet = false;
            }

            sIsTabletSet = true;
        }

        return sIsTablet;
    }

    public static void getPlayServicesVersion(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);

            long versionCode = PackageInfoCompat.getLongVersionCode(info);
            // Splits the long version code by digit position. For example 21021018 gives major 21
            // and minor (210 % 10) = 0, which logs as "21.0".
            long majorVersion = versionCode / 1000000;
            long minorVersion = (versionCode / 100000) % 10;

            XILog.i(TAG, "Google Play Services Version: " + majorVersion + "." + minorVersion + " (" + versionCode + ")");

        } catch (Exception e) {
            XILog.v(TAG, "Failed to read Google Play Services Version: " + e);
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            try {
                // getRealSize fills the full display size. If the method is missing, the
                // NoSuchMethodError is caught and the display metrics below are used instead.
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                return size;
            } catch (NoSuchMethodError e) {
                XILog.e(TAG, "Failed to get screen size: " + e);
            }
        }
        // Fall back to the display metrics
        size.x = activity.getResources().getDisplayMetrics().widthPixels;
        size.y = activity.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    /**
     * Returns at once when getter is null.
     */
    public static void getGoogleAID(final Context context, AIDGetter getter) {
        if (getter == null) return;

        try {
            // Checks that the advertising ID class exists before starting the thread. When it is
            // missing, onGetAIDFailed runs at once on the caller's thread.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // This blocking lookup runs on the new thread, so both callbacks run on
                        // that thread, not on the caller's.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String id = adInfo.getId();
                        getter.onGetAID(id);
                        XILog.i(TAG, "Got google aid: " + id);
                    } catch (Exception e) {
                        XILog.e(TAG, e.toString());
                        getter.onGetAIDFailed(e);
                        XILog.e(TAG, "Get google aid failed.");
                    }
                }
            }).start();
        } catch (ClassNotFoundException e) {
            XILog.e(TAG, e.toString());
            getter.onGetAIDFailed(e);
        }

    }
}
