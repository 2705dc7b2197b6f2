// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views.interstitial;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdDetails;

public interface InterstitialViewListener {
    void adDidLoad(InterstitialView interstitialView, AdDetails adDetails);

    void adDidFailToLoad(InterstitialView interstitialView, AdException e);

    void adDidDisplay(InterstitialView interstitialView);

    void adDidComplete(InterstitialView interstitialView);

    void adWasClicked(InterstitialView interstitialView);

    void adClickThroughDidClose(InterstitialView interstitialView);

    void adInterstitialDidClose(InterstitialView interstitialView);
}
