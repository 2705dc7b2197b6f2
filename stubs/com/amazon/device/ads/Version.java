// Plain stand-in for the Amazon Mobile Ads SDK: not the real SDK.
package com.amazon.device.ads;

final class Version {
    private static final String buildVersion = "5.9.0";

    private Version() {
    }
}
