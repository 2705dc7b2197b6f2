// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

public enum TappxAdError {
    NO_FILL
}
