// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialization always succeeds. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * Empty in this stub, while the real Audience Network initialize starts the SDK's setup.
     */
    public static void initialize(Context context) {
    }

    /** The stand-in runs no process of its own. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        InitResult() {
        }

        public boolean isSuccess() {
            // Always true here, unlike the real SDK, which gives false when setup fails.
            return true;
        }

        public String getMessage() {
            return "initialized";
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            final InitListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) l.onInitialized(new InitResult());
                }
            });
        }
    }
}
