// Plain stand-in for the Vungle SDK's version constant: not the real SDK.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.8.0";
}
