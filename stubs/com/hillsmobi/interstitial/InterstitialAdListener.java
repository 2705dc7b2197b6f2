// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi.interstitial;

import com.hillsmobi.HillsmobiAdError;

public interface InterstitialAdListener {
    void onAdLoaded(String placementId);

    void onError(HillsmobiAdError error);

    void adImpression();

    void adClicked();

    void adClosed();
}
