// Plain stand-in for the Chartboost SDK's banner sizes: not the real SDK.
package com.chartboost.sdk.Banner;

public enum BannerSize { STANDARD }
