// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.9.0";

    private BuildConfig() {
    }
}
