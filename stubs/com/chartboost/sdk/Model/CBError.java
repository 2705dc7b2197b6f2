// Plain stand-in for the Chartboost SDK's error types: not the real SDK.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError { INVALID_LOCATION, NO_AD_FOUND }

    /** Clicks are never simulated, so no click fails. */
    public enum CBClickError { }

    private CBError() {
    }
}
