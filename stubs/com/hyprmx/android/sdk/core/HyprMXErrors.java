// Plain stand-in for the HyprMX SDK: not the real SDK.
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {
    NO_FILL
}
