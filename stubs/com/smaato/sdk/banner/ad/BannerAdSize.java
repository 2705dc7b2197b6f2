// Plain stand-in for the Smaato SDK's banner sizes: not the real SDK.
package com.smaato.sdk.banner.ad;

public enum BannerAdSize { XX_LARGE_320x50 }
