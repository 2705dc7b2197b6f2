// Plain stand-in for the Chartboost SDK's location names (present for the class check): not the real SDK.
package com.chartboost.sdk;

public final class CBLocation {
    private CBLocation() {
    }
}
