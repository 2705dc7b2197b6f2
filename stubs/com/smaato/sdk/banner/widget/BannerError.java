// Plain stand-in for the Smaato SDK's banner error: not the real SDK.
package com.smaato.sdk.banner.widget;

public enum BannerError { INVALID_REQUEST }
