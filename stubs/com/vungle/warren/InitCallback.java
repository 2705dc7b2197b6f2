// Plain stand-in for the Vungle SDK's init callback: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Both error forms that the callers override: the stand-in calls the VungleException one. */
public interface InitCallback {
    void onSuccess();

    default void onError(Throwable throwable) {
    }

    default void onError(VungleException exception) {
        onError((Throwable) exception);
    }

    void onAutoCacheAdAvailable(String placementId);
}
