// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

/** The banner: a solid rectangle with the network's name. An empty zone id fails with 204 (no fill). */
public class AppLovinAdView extends TextView {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.getWidth() * density));
        setMinimumHeight((int) (size.getHeight() * density));
        setText("AppLovin");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 122, 204));
        setGravity(Gravity.CENTER);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * This listener and the click listener below are dropped, so adDisplayed and adClicked never
     * arrive, unlike the real view, which reports both.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) return;
                if (zoneId != null && !zoneId.isEmpty()) loadListener.adReceived(new AppLovinAd() {
                });
                else loadListener.failedToReceiveAd(204);
            }
        });
    }

    public void destroy() {
        loadListener = null;
    }
}
