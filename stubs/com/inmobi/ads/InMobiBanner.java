// Plain stand-in for the InMobi SDK's banner (7-style nested listener and 9-style listeners.*): not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

/** A plain coloured view with the network's name; a positive placement id fills. */
public class InMobiBanner extends TextView {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner ad);

        void onAdDismissed(InMobiBanner ad);

        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner ad);

        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }

    private final long placementId;
    private BannerAdListener listener;
    private BannerAdEventListener eventListener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setText("InMobi");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1565C0);
        setGravity(Gravity.CENTER);
    }

    /**
     * Ignored here; the real banner turns its automatic refresh on or off with this.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setListener(BannerAdEventListener listener) {
        this.eventListener = listener;
    }

    /** Width and height in dp. */
    public void setBannerSize(int width, int height) {
        // Sets only a minimum size on the view; no ad of that size is requested, as the real
        // banner would.
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(width * density));
        setMinHeight(Math.round(height * density));
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fill depends only on the placement id being positive, and no ad is fetched.
            if (placementId > 0) {
                if (listener != null) listener.onAdLoadSucceeded(this);
                if (eventListener != null) eventListener.onAdLoadSucceeded(this);
            } else {
                InMobiAdRequestStatus status = InMobiAdRequestStatus.invalidPlacement(placementId);
                if (listener != null) listener.onAdLoadFailed(this, status);
                if (eventListener != null) eventListener.onAdLoadFailed(this, status);
            }
        });
    }

    public void destroy() {
        listener = null;
        eventListener = null;
    }
}
