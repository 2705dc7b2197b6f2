// Plain stand-in for the HyprMX SDK: not the real SDK.
package com.hyprmx.android;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.0.1";
}
