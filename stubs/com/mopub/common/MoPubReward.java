// Plain stand-in for the MoPub SDK: not the real SDK.
package com.mopub.common;

public final class MoPubReward {
    private final String label;

    public MoPubReward(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
