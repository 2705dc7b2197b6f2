// Plain stand-in for the Vungle SDK's ad options: not the real SDK.
package com.vungle.warren;

public class AdConfig {
    private boolean muted;

    public void setAutoRotate(boolean autoRotate) {
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setTransitionAnimationEnabled(boolean enabled) {
    }
}
