// Plain stand-in for the Unity Ads SDK: not the real SDK.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

/**
 * One banner at a time: a solid 320x50 dp rectangle with the network's name. It needs an
 * initialized SDK and a non-empty placement id, else the error callback comes. It reports a show
 * when attached to a window.
 */
public final class UnityBanners {
    private static IUnityBannerListener listener;
    private static View banner;
    private static String bannerPlacementId;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!UnityAds.isInitialized() || placementId == null || placementId.isEmpty()) {
                    if (listener != null) listener.onUnityBannerError("banner " + placementId + " failed to load");
                    return;
                }
                destroy();
                banner = createBanner(activity, placementId);
                bannerPlacementId = placementId;
                if (listener != null) listener.onUnityBannerLoaded(placementId, banner);
            }
        });
    }

    private static View createBanner(Activity activity, final String placementId) {
        TextView view = new TextView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        view.setMinimumWidth((int) (320 * density));
        view.setMinimumHeight((int) (50 * density));
        view.setText("Unity Ads");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(34, 34, 34));
        view.setGravity(Gravity.CENTER);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onUnityBannerShow(placementId);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) listener.onUnityBannerHide(placementId);
            }
        });
        return view;
    }

    /** Removes the current banner from its parent. */
    public static void destroy() {
        if (banner == null) return;
        if (banner.getParent() instanceof ViewGroup) ((ViewGroup) banner.getParent()).removeView(banner);
        banner = null;
        if (listener != null) listener.onUnityBannerUnloaded(bannerPlacementId);
    }
}
