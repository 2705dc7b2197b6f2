// Plain stand-in for the Amazon Mobile Ads SDK: not the real SDK.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain orange rectangle reading "Amazon", sized as asked. */
public class AdLayout extends TextView implements Ad {
    private AdListener listener;

    public AdLayout(Context context, AdSize size) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setText("Amazon");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFF9900);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so a load still pending reports nothing. */
    public void destroy() {
        listener = null;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final String key = AdRegistration.appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (key == null || key.isEmpty()) {
                listener.onAdFailedToLoad(this, new AdError("No Fill: no app key"));
            } else {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }
}
