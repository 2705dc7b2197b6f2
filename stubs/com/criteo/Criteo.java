// Plain stand-in for the Criteo SDK: not the real SDK.
package com.criteo;

import android.content.Context;

public final class Criteo {
    private Criteo() {
    }

    public static void initialize(Context context) {
    }

    public enum ADType {
        BANNER
    }

    public interface OnCriteoAdListener {
        void onAdRequest(ADType adType);

        void onAdRequestFiltered(ADType adType);

        void onAdFetched(ADType adType);

        void onAdRequestFailed(ADType adType);

        void onAdDisplayed(ADType adType);

        void onAdDisplayNoAd(ADType adType);

        void onAdClicked(ADType adType);

        void onAdClosed(ADType adType);
    }
}
