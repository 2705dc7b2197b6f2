// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views.banner;

import android.content.Context;
import android.view.View;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdDetails;
import com.elrilor.view.plugplay.views.AdView;

/** With auto-display on (the default) a loaded banner shows itself; with it off, show() does. */
public class BannerView extends AdView {
    private BannerViewListener listener;
    private boolean autoDisplayOnLoad = true;

    public BannerView(Context context, String domain, String adUnitId) throws AdException {
        super(context, adUnitId);
    }

    public void setAutoRefreshDelay(int seconds) {
    }

    public void addAdEventListener(BannerViewListener listener) {
        this.listener = listener;
    }

    public void setAutoDisplayOnLoad(boolean autoDisplayOnLoad) {
        this.autoDisplayOnLoad = autoDisplayOnLoad;
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void load() {
        handler.post(() -> {
            loaded = fills();
            if (listener == null) {
                return;
            }
            if (!loaded) {
                listener.adDidFailToLoad(this, new AdException("No ads to show: empty ad unit id"));
                return;
            }
            // A filled banner lays its creative out at the ad's size: 320x50 dp at least.
            float dp = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(320 * dp));
            setMinimumHeight(Math.round(50 * dp));
            listener.adDidLoad(this, new AdDetails());
            if (autoDisplayOnLoad) {
                show();
            }
        });
    }

    /** Shows the banner; a loaded one reports adDidDisplay. */
    public void show() {
        setVisibility(View.VISIBLE);
        if (loaded && listener != null) {
            listener.adDidDisplay(this);
        }
    }
}
