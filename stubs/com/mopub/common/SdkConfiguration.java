// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.common;

public final class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
