// Plain stand-in for the DU Ad Platform SDK: not the real SDK.
package com.duapps.ad.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain blue rectangle reading "DU Ad", 320x50 dp at least once filled. A placement id above 0 fills. */
public class BannerAdView extends TextView {
    private final int pid;
    private BannerListener listener;

    public BannerAdView(Context context, int pid, int cacheSize, BannerListener listener) {
        super(context);
        this.pid = pid;
        this.listener = listener;
        setText("DU Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1E88E5);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (pid > 0) {
                // A filled banner lays its creative out at the ad's size: 320x50 dp at least.
                float dp = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(320 * dp));
                setMinimumHeight(Math.round(50 * dp));
                listener.onAdLoaded();
            } else {
                listener.onError("no fill: invalid placement id " + pid);
            }
        });
    }

    public void onDestroy() {
        listener = null;
    }
}
