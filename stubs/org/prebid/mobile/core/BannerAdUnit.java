// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String code, String configId) {
    }

    public void addSize(int width, int height) {
    }
}
