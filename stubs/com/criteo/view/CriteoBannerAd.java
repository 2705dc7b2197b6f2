// Plain stand-in for the Criteo SDK: not the real SDK.
package com.criteo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.criteo.Criteo;

/**
 * The banner: a plain orange-red rectangle reading "Criteo", 320x50 dp at least once filled.
 * A site id above 0 fills. The request and the display run in order on the main looper.
 */
public class CriteoBannerAd extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int siteId;
    private Criteo.OnCriteoAdListener listener;
    private boolean requested;
    private boolean fetched;

    public CriteoBannerAd(Context context) {
        super(context);
        setText("Criteo");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFF4511E);
    }

    public void OnCriteoAdInitialization(Context context, int siteId, Criteo.OnCriteoAdListener listener) {
        this.siteId = siteId;
        this.listener = listener;
    }

    public void requestAd() {
        handler.post(() -> {
            requested = true;
            fetched = siteId > 0;
            if (listener == null) {
                return;
            }
            listener.onAdRequest(Criteo.ADType.BANNER);
            if (fetched) {
                // A filled banner lays its creative out at the ad's size: 320x50 dp at least.
                float dp = getResources().getDisplayMetrics().density;
                setMinimumWidth(Math.round(320 * dp));
                setMinimumHeight(Math.round(50 * dp));
                listener.onAdFetched(Criteo.ADType.BANNER);
            } else {
                listener.onAdRequestFailed(Criteo.ADType.BANNER);
            }
        });
    }

    /** Displays the fetched ad; without a request it reports no ad (a failed request was reported already). */
    public void displayAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (fetched) {
                listener.onAdDisplayed(Criteo.ADType.BANNER);
            } else if (!requested) {
                listener.onAdDisplayNoAd(Criteo.ADType.BANNER);
            }
        });
    }
}
