// Plain stand-in for the Google Mobile Ads SDK: not the real SDK.
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle. */
public final class AdMobAdapter {
}
