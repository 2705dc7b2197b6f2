// Plain stand-in for the Vungle SDK's load callback: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Both error forms that the callers override: the stand-in calls the VungleException one. */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    default void onError(String placementId, Throwable throwable) {
    }

    default void onError(String placementId, VungleException exception) {
        onError(placementId, (Throwable) exception);
    }
}
