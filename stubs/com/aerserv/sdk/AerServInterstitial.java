// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

/** Interstitial and rewarded video: with preload the ad is fetched at once and PRELOAD_READY follows. */
public class AerServInterstitial {
    private AerServConfig config;
    private boolean ready;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            ready = config.fills();
            config.post(ready ? AerServEvent.PRELOAD_READY : AerServEvent.AD_FAILED);
        }
    }

    /** Shows a loaded ad (without preload, it loads first): impression, reward, dismissed; AD_FAILED when nothing is loaded. */
    public void show() {
        if (config == null) {
            return;
        }
        if (ready || (!config.preload && config.fills())) {
            ready = false;
            config.post(AerServEvent.AD_IMPRESSION, AerServEvent.VC_REWARDED, AerServEvent.AD_DISMISSED);
        } else {
            config.post(AerServEvent.AD_FAILED);
        }
    }

    public void kill() {
        ready = false;
        config = null;
    }
}
