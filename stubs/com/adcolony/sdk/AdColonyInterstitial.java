// Plain stand-in for the AdColony SDK's filled ad: not the real SDK.
package com.adcolony.sdk;

import java.util.Locale;

/**
 * Shows once: opened, then for a rewarded zone a successful reward to the reward listener set at
 * that moment, closed. Expired once shown or destroyed. The real SDK knows rewarded zones from the
 * network's dashboard; here a zone is rewarded when its id contains "reward" (any case).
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
            boolean rewarded = zoneId != null && zoneId.toLowerCase(Locale.ROOT).contains("reward");
            if (rewardListener != null && rewarded) rewardListener.onReward(new AdColonyReward(zoneId, true));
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
