// Plain stand-in for the Fyber Marketplace SDK's full-screen unit controller: not the real SDK.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

/**
 * Shows a filled ad once: impression, then a completed video to the video content controller if one
 * was added. Nothing to show enters the error state.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenVideoContentController videoController;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        videoController = controller;
    }

    public void show(Activity activity) {
        InneractiveAdManager.post(() -> {
            boolean wasReady = ready;
            ready = false;
            if (!wasReady) {
                if (eventsListener != null) eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("no ad to show"));
                return;
            }
            if (eventsListener != null) eventsListener.onAdImpression(spot);
            if (videoController != null && videoController.getEventsListener() != null) {
                videoController.getEventsListener().onCompleted();
            }
        });
    }
}
