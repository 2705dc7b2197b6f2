// Plain stand-in for the Criteo SDK: not the real SDK.
package com.criteo;

public final class BuildConfig {
    public static final String VERSION_NAME = "3.4.0";
}
