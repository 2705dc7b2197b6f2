// Plain stand-in for the Smaato SDK's entry point: not the real SDK.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private SmaatoSdk() {
    }

    public static void init(Application application, Config config, String publisherId) {
    }
}
