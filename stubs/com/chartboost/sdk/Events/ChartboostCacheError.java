// Plain stand-in for the Chartboost SDK's banner cache error: not the real SDK.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {
    private final String message;

    public ChartboostCacheError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ChartboostCacheError: " + message;
    }
}
