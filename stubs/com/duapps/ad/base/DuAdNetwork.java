// Plain stand-in for the DU Ad Platform SDK: not the real SDK.
package com.duapps.ad.base;

import android.content.Context;

public final class DuAdNetwork {
    private DuAdNetwork() {
    }

    public static void setConsentStatus(Context context, boolean consent) {
    }

    public static void init(Context context, String config) {
    }
}
