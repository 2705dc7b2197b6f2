// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.hillsmobi.HillsmobiAdError;

/** The banner: a plain green rectangle reading "Hillsmobi", 320x50 dp at least once filled. */
public class BannerView extends TextView {
    private String placementId;
    private BannerAdListener listener;

    public BannerView(Context context) {
        super(context);
        setText("Hillsmobi");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF43A047);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String id = placementId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (id != null && !id.isEmpty()) {
                // A filled banner lays its creative out at the ad's size: 320x50 dp at least.
                float dp = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(320 * dp));
                setMinimumHeight(Math.round(50 * dp));
                listener.onAdLoaded(id);
            } else {
                listener.onError(new HillsmobiAdError("no fill: empty placement id"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
