// Plain stand-in for the legacy Smaato SDK's error codes: not the real SDK.
package com.smaato.soma;

public enum ErrorCode { NO_ERROR, NO_AD_AVAILABLE }
