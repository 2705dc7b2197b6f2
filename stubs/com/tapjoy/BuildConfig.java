// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

public final class BuildConfig {
    public static final String VERSION_NAME = "12.3.1";
}
