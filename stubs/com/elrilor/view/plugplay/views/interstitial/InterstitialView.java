// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views.interstitial;

import android.content.Context;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.interstitial.InterstitialVideoProperties;
import com.elrilor.view.plugplay.models.AdDetails;
import com.elrilor.view.plugplay.views.AdView;

/** Interstitial (domain and ad unit id) or interstitial video (one id). */
public class InterstitialView extends AdView {
    public final InterstitialDisplayProperties interstitialDisplayProperties = new InterstitialDisplayProperties();
    private InterstitialViewListener listener;

    public InterstitialView(Context context, String domain, String adUnitId) throws AdException {
        super(context, adUnitId);
    }

    public InterstitialView(Context context, String adUnitId) throws AdException {
        super(context, adUnitId);
    }

    public void addAdEventListener(InterstitialViewListener listener) {
        this.listener = listener;
    }

    public void setInterstitialVideoProperties(InterstitialVideoProperties properties) {
    }

    public void load() {
        handler.post(() -> {
            loaded = fills();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.adDidLoad(this, new AdDetails());
            } else {
                listener.adDidFailToLoad(this, new AdException("No ads to show: empty ad unit id"));
            }
        });
    }

    public void showAsInterstitialFromRoot() {
        show(false);
    }

    public void showVideoAsInterstitial() {
        show(true);
    }

    /** Display, (for video) complete, close on the main looper; a failure when nothing is loaded. */
    private void show(final boolean video) {
        final boolean shown = loaded;
        loaded = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!shown) {
                listener.adDidFailToLoad(this, new AdException("No ad loaded"));
                return;
            }
            listener.adDidDisplay(this);
            if (video) {
                listener.adDidComplete(this);
            }
            listener.adInterstitialDidClose(this);
        });
    }
}
