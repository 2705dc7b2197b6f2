// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
