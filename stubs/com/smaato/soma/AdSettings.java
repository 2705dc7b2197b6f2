// Plain stand-in for the legacy Smaato SDK's ad settings: not the real SDK.
package com.smaato.soma;

public class AdSettings {
    long publisherId;
    long adspaceId;
    AdDimension adDimension = AdDimension.DEFAULT;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    /** The stand-in's full-screen ads (other packages) read it: a positive id fills. */
    public long getAdspaceId() {
        return adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
