// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

import android.content.Context;

public final class AppMonet {
    private AppMonet() {
    }

    public static void init(Context context, AppMonetConfiguration configuration) {
    }

    public static void enableVerboseLogging(boolean enabled) {
    }
}
