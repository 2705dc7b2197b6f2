// Plain stand-in for the AppOnboard SDK: not the real SDK.
package com.apponboard.sdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "1.3.1";
}
