// Plain stand-in for the legacy Smaato SDK's received banner: not the real SDK.
package com.smaato.soma;

public interface ReceivedBannerInterface {
    ErrorCode getErrorCode();

    String getErrorMessage();
}
