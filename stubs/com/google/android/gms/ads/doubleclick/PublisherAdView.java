// Plain stand-in for the Google Mobile Ads SDK: not the real SDK.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/** The banner: a solid rectangle with the network's name. An empty ad unit id gets no fill. */
public class PublisherAdView extends TextView {
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;

    /**
     * Shows only the network's name on a solid colour. The real view is a view group that displays
     * the loaded ad.
     */
    public PublisherAdView(Context context) {
        super(context);
        setText("Ad Manager");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(15, 157, 88));
        setGravity(Gravity.CENTER);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSizes() {
        return adSize;
    }

    /** Both callers ask for one size. */
    public void setAdSizes(AdSize size) {
        adSize = size;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.getWidth() * density));
        setMinimumHeight((int) (size.getHeight() * density));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (fill) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Does nothing here; the real view pauses the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
