// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.interstitial;

import com.elrilor.view.plugplay.video.VideoProperties;

public class InterstitialVideoProperties extends VideoProperties {
    public int closeButtonDelayInSecs;
}
