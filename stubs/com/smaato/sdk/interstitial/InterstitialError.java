// Plain stand-in for the Smaato SDK's interstitial error: not the real SDK.
package com.smaato.sdk.interstitial;

public enum InterstitialError { INVALID_REQUEST, AD_UNLOADED }
