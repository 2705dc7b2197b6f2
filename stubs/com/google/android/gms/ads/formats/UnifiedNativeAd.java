// Plain stand-in for the Google Mobile Ads SDK: not the real SDK.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A filled native ad: its headline is the network's name; it has no body, call to action, advertiser or icon. */
public class UnifiedNativeAd {
    public UnifiedNativeAd() {
    }

    public String getHeadline() {
        return "AdMob";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
