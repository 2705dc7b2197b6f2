// Plain stand-in for the Smaato SDK's banner view: not the real SDK.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.smaato.sdk.banner.ad.BannerAdSize;

/** A plain coloured view with the network's name, sized as asked; a non-empty ad space id fills. */
public class BannerView extends TextView {
    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError error);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private EventListener listener;

    public BannerView(Context context) {
        super(context);
        setText("Smaato");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF2E7D32);
        setGravity(Gravity.CENTER);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(this, BannerError.INVALID_REQUEST);
                return;
            }
            // XX_LARGE_320x50, the one size the callers ask for, in dp.
            float density = getResources().getDisplayMetrics().density;
            setMinWidth(Math.round(320 * density));
            setMinHeight(Math.round(50 * density));
            listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        listener = null;
    }
}
