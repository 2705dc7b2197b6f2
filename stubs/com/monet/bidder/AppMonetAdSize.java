// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

public class AppMonetAdSize {
    final int width;
    final int height;

    public AppMonetAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
