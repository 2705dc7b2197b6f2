// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

public final class BuildConfig {
    public static final String VERSION_NAME = "3.5.3";
}
