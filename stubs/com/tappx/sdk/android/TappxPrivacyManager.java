// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

public class TappxPrivacyManager {
    TappxPrivacyManager() {
    }

    public void setAutoPrivacyDisclaimerEnabled(boolean enabled) {
    }

    public void grantPersonalInfoConsent() {
    }

    public void denyPersonalInfoConsent() {
    }
}
