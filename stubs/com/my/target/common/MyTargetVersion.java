// Plain stand-in for the myTarget SDK: not the real SDK.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.5.6";

    private MyTargetVersion() {
    }
}
