// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads;

import java.util.Map;

public final class VASAds {
    private VASAds() {
    }

    public static void setLogLevel(int level) {
    }

    public static void setConsentData(Map<String, String> consentData, boolean gdprApplies) {
    }
}
