// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.video;

public class VideoProperties {
    public AutoVideoPreloadConfigs autoPreloadConfigs;

    public enum AutoVideoPreloadConfigs {
        AlwaysAutoPreload
    }
}
