// Plain stand-in for the AppLovin MAX SDK: not the real SDK.
package com.applovin.mediation;

/** A filled ad. */
public interface MaxAd {
}
