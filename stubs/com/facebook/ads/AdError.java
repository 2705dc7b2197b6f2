// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static AdError noFill() {
        return new AdError(1001, "No Fill");
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
