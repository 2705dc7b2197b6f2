// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public final class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener videoListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Ignored, as is the load listener below: no click is ever reported here, unlike the real
     * dialog.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        videoListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    /** Shows a received ad; with none, nothing happens. */
    public void showAndRender(AppLovinAd ad) {
        if (ad != null) Playback.play(ad, null, videoListener, displayListener);
    }
}
