// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String code, String configId) {
    }
}
