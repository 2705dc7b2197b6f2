// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.common.privacy;

/** The consent dialog is due until consent has been granted or revoked. */
public class PersonalInfoManager {
    private Boolean consent;

    public boolean shouldShowConsentDialog() {
        return consent == null;
    }

    public void grantConsent() {
        consent = Boolean.TRUE;
    }

    public void revokeConsent() {
        consent = Boolean.FALSE;
    }
}
