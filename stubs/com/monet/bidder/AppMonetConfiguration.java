// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

public final class AppMonetConfiguration {
    private AppMonetConfiguration() {
    }

    public static class Builder {
        public Builder applicationId(String applicationId) {
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration();
        }
    }
}
