// Plain stand-in for the legacy Smaato SDK's banner state listener: not the real SDK.
package com.smaato.soma;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView);
}
