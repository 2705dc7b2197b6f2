// Plain stand-in for the Google Mobile Ads SDK: not the real SDK.
package com.google.android.gms.ads.formats;

/** Present for the classic registry's presence check by class name; nothing calls it. */
public final class NativeContentAdView {
    private NativeContentAdView() {
    }
}
