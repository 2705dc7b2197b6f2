// Plain stand-in for the Fyber Marketplace SDK's ad spot: not the real SDK.
package com.fyber.inneractive.sdk.external;

/**
 * A request with a non-empty spot id fills, and the unit controller added to the spot is selected.
 * The result goes to the request listener set when it arrives (the callers set it after requestAd).
 */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode error);
    }

    private InneractiveUnitController unitController;
    private InneractiveUnitController selectedUnitController;
    private RequestListener requestListener;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        InneractiveAdManager.post(() -> {
            if (destroyed || requestListener == null) return;
            if (request.spotId == null || request.spotId.isEmpty()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.INVALID_INPUT);
            } else {
                selectedUnitController = unitController;
                selectedUnitController.ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selectedUnitController;
    }

    public void destroy() {
        destroyed = true;
        requestListener = null;
        if (unitController != null) unitController.ready = false;
    }
}
