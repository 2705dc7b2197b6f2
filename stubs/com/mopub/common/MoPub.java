// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {
    public static final String SDK_VERSION = "5.10.0";

    private static PersonalInfoManager sPersonalInfoManager;

    private MoPub() {
    }

    /** Initialization always succeeds; the consent manager exists from then on. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sPersonalInfoManager == null) {
                sPersonalInfoManager = new PersonalInfoManager();
            }
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
