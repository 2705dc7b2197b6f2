// Plain stand-in for the Fyber Marketplace SDK's unit controller: not the real SDK.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public interface EventsListener {
        void onAdImpression(InneractiveAdSpot spot);

        void onAdClicked(InneractiveAdSpot spot);

        void onAdWillOpenExternalApp(InneractiveAdSpot spot);

        void onAdEnteredErrorState(InneractiveAdSpot spot, AdDisplayError error);

        void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);
    }

    public static class AdDisplayError extends Exception {
        AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot spot;
    EventsListener eventsListener;
    /** Set when the spot's request fills; cleared once shown or when the spot is destroyed. */
    boolean ready;

    public void setEventsListener(EventsListener listener) {
        eventsListener = listener;
    }
}
