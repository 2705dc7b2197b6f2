// Plain stand-in for the AppLovin MAX SDK: not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/** The banner: a solid rectangle with the network's name. An empty ad unit id fails with 204 (no fill). */
public class MaxAdView extends TextView {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setText("AppLovin MAX");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(18, 52, 86));
        setGravity(Gravity.CENTER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (adUnitId != null && !adUnitId.isEmpty()) listener.onAdLoaded(new MaxAd() {
                });
                else listener.onAdLoadFailed(adUnitId, 204);
            }
        });
    }
}
