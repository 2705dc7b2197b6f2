// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.inlineplacement;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
