// Plain stand-in for the Yandex Mobile Ads SDK: not the real SDK.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.AdRequestError;

public interface RewardedAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    void onAdOpened();

    void onRewarded(Reward reward);

    void onAdClosed();

    class SimpleRewardedAdEventListener implements RewardedAdEventListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onRewarded(Reward reward) {
        }

        @Override
        public void onAdClosed() {
        }
    }
}
