package com.xi.ads;

/**
 * Build specific info
 */
public final class BuildConfig {
    /**
     * The library version
     */
    public static final String VERSION = "1.0.7";

    /**
     * A flag indicating if MAX has been enabled
     */
    public static final boolean ENABLE_MAX = false;
}
