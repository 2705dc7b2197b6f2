// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/** A non-empty placement name fills. */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            contentReady = name != null && !name.isEmpty();
            if (listener == null) {
                return;
            }
            if (contentReady) {
                listener.onRequestSuccess(this);
                listener.onContentReady(this);
            } else {
                listener.onRequestFailure(this, new TJError("No content: empty placement name"));
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /** Show, video start, video complete, dismiss on the main looper; a video error when nothing is ready. */
    public void showContent() {
        final boolean shown = contentReady;
        contentReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                if (videoListener != null) {
                    videoListener.onVideoError(this, "No content ready");
                }
                return;
            }
            // Nothing appears on screen: show, video start, video complete and dismiss fire in one
            // pass, where Tapjoy waits for the user to close the content.
            if (listener != null) {
                listener.onContentShow(this);
            }
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            if (listener != null) {
                listener.onContentDismiss(this);
            }
        });
    }
}
