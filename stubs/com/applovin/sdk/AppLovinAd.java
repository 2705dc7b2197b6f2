// Plain stand-in for the AppLovin SDK: not the real SDK.
package com.applovin.sdk;

/** A filled ad. */
public interface AppLovinAd {
}
