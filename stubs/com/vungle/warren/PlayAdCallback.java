// Plain stand-in for the Vungle SDK's play callback: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** The union of what both callers override; the stand-in calls the VungleException error form. */
public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    default void onAdEnd(String placementId) {
    }

    default void onAdClick(String placementId) {
    }

    default void onAdRewarded(String placementId) {
    }

    default void onAdLeftApplication(String placementId) {
    }

    default void onError(String placementId, Throwable throwable) {
    }

    default void onError(String placementId, VungleException exception) {
        onError(placementId, (Throwable) exception);
    }
}
