// Plain stand-in for the Fyber Marketplace SDK's video content controller: not the real SDK.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    private VideoContentListener eventsListener;

    public VideoContentListener getEventsListener() {
        return eventsListener;
    }

    public void setEventsListener(VideoContentListener listener) {
        eventsListener = listener;
    }
}
