// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi.banner;

import com.hillsmobi.HillsmobiAdError;

public interface BannerAdListener {
    void onAdLoaded(String placementId);

    void onError(HillsmobiAdError error);

    void adClicked();

    void adImpression();
}
