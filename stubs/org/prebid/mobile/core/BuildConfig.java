// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION_NAME = "0.5.1";
}
