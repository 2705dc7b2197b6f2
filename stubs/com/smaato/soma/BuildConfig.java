// Plain stand-in for the legacy Smaato SDK's version constant: not the real SDK.
package com.smaato.soma;

public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
}
