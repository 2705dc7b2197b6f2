// Plain stand-in for the Tappx SDK: not the real SDK.
package com.tappx.sdk.android;

public final class BuildConfig {
    public static final String SDK_VERSION = "3.1.6";
}
