// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain purple rectangle reading "Tappx", sized as asked. */
public class TappxBanner extends TextView {
    private final String appKey;
    private TappxBannerListener listener;

    public TappxBanner(Context context, String appKey) {
        super(context);
        this.appKey = appKey;
        setText("Tappx");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF8E24AA);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // This stub fills whenever the app key is non-empty and sends no request, whereas the
        // Tappx banner fetches an ad from its network.
        final boolean fills = appKey != null && !appKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fills) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerLoadFailed(this, TappxAdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public enum AdSize {
        BANNER_320x50(320, 50),
        BANNER_728x90(728, 90);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
