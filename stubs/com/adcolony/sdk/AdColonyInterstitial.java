// Plain stand-in for the AdColony SDK's filled ad: not the real SDK.
package com.adcolony.sdk;

/**
 * Shows once: opened, a successful reward to the reward listener set at that moment (the stand-in
 * cannot tell rewarded zones from others), closed. Expired once shown or destroyed.
 */
public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        AdColony.post(() -> {
            if (listener != null) listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(zoneId, true));
            if (listener != null) listener.onClosed(this);
        });
        return true;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        expired = true;
    }
}
