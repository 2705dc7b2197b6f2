// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static AdError noFill() {
        return new AdError("No Fill");
    }
}
