// Plain stand-in for the Chartboost SDK's banner (8-style): not the real SDK.
package com.chartboost.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;

/** A plain coloured view with the network's name, sized as asked; a non-empty location caches. */
public class ChartboostBanner extends TextView {
    private final String location;
    private final ChartboostBannerListener listener;
    private boolean cached;

    public ChartboostBanner(Context context, String location, BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
        setText("Chartboost");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF37474F);
        setGravity(Gravity.CENTER);
        // BannerSize.STANDARD, the one size the callers ask for: 320x50 dp.
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(320 * density));
        setMinHeight(Math.round(50 * density));
    }

    /**
     * Ignored: this stub never reloads its content, whereas the real banner can refresh on a timer
     * when this is true.
     */
    public void setAutomaticallyRefreshesContent(boolean refresh) {
    }

    public void cache() {
        Chartboost.post(() -> {
            if (location == null || location.isEmpty()) {
                listener.onAdCached(null, new ChartboostCacheError("empty location"));
            } else {
                cached = true;
                listener.onAdCached(new ChartboostCacheEvent(), null);
            }
        });
    }

    public void show() {
        Chartboost.post(() -> {
            if (cached) {
                listener.onAdShown(new ChartboostShowEvent(), null);
            } else {
                listener.onAdShown(null, new ChartboostShowError("nothing cached for location " + location));
            }
        });
    }

    public void detachBanner() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
