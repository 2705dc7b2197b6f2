// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

import android.content.Context;

public final class TargetingParams {
    private TargetingParams() {
    }

    public static void setSubjectToGDPR(Context context, boolean subjectToGdpr) {
    }

    public static void setGDPRConsentString(Context context, String consentString) {
    }
}
