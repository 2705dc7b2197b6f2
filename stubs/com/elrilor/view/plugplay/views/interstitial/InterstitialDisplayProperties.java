// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views.interstitial;

public class InterstitialDisplayProperties {
    public void setPubBackGroundOpacity(float opacity) {
    }
}
