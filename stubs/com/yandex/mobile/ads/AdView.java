// Plain stand-in for the Yandex Mobile Ads SDK: not the real SDK.
package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a solid rectangle with the network's name, sized as asked. An empty block id gets no fill (code 4). */
public class AdView extends TextView {
    private String blockId;
    private AdEventListener listener;

    public AdView(Context context) {
        super(context);
        setText("Yandex");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(204, 0, 0));
        setGravity(Gravity.CENTER);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = blockId != null && !blockId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fill) listener.onAdLoaded();
                else listener.onAdFailedToLoad(new AdRequestError(4, "no fill"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
