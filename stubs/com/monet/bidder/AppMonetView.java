// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain indigo rectangle reading "AppMonet", sized as asked. */
public class AppMonetView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;

    public AppMonetView(Context context) {
        super(context);
        setText("AppMonet");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3949AB);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AppMonetAdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, fill hangs only on a non-empty ad unit id, with no ad request as the AppMonet
     * SDK makes.
     */
    public void loadAd() {
        final boolean fills = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fills) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailed(this, AppMonetErrorCode.NO_FILL);
            }
        });
    }

    public interface BannerAdListener {
        void onBannerLoaded(AppMonetView view);

        void onBannerFailed(AppMonetView view, AppMonetErrorCode errorCode);

        void onBannerClicked(AppMonetView view);
    }
}
