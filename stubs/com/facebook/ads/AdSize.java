// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    /** Height in dp; the width fills the parent. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
