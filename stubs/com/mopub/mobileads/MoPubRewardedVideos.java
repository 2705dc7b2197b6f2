// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** One listener for all rewarded ad units; a non-empty ad unit id fills and stays loaded until shown. */
public final class MoPubRewardedVideos {
    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean fills = adUnitId != null && !adUnitId.isEmpty();
            if (fills) {
                sLoaded.add(adUnitId);
            }
            MoPubRewardedVideoListener listener = sListener;
            if (listener == null) {
                return;
            }
            if (fills) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            } else {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /** Started, completed with the reward, closed; a playback error when nothing is loaded. */
    public static void showRewardedVideo(final String adUnitId) {
        final boolean shown = sLoaded.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideoListener listener = sListener;
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("reward"));
                listener.onRewardedVideoClosed(adUnitId);
            } else {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            }
        });
    }
}
