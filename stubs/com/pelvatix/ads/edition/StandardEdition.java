// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.edition;

import android.app.Application;

public final class StandardEdition {
    private StandardEdition() {
    }

    /** Succeeds with a non-empty site id. */
    public static boolean initialize(Application application, String siteId) {
        return siteId != null && !siteId.isEmpty();
    }
}
