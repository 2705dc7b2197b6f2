// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "1.2.1";
}
