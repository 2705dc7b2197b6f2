// Plain stand-in for the Chartboost SDK's banner show error: not the real SDK.
package com.chartboost.sdk.Events;

public class ChartboostShowError {
    private final String message;

    public ChartboostShowError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ChartboostShowError: " + message;
    }
}
