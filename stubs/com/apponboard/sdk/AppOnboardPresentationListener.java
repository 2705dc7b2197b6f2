// Plain stand-in for the AppOnboard SDK: not the real SDK.
package com.apponboard.sdk;

public interface AppOnboardPresentationListener {
    void onAppOnboardPresentationFinished(AppOnboardPresentationResult result);
}
