// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

/** Plays a full-screen ad through: displayed, video began and ended fully watched, reward verified, hidden. */
final class Playback {
    private Playback() {
    }

    static void play(final AppLovinAd ad, final AppLovinAdRewardListener reward,
                     final AppLovinAdVideoPlaybackListener video, final AppLovinAdDisplayListener display) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (display != null) display.adDisplayed(ad);
                if (video != null) video.videoPlaybackBegan(ad);
                if (video != null) video.videoPlaybackEnded(ad, 100, true);
                if (reward != null) reward.userRewardVerified(ad, new HashMap<String, String>());
                if (display != null) display.adHidden(ad);
            }
        });
    }
}
