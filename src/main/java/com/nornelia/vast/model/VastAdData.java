package com.nornelia.vast.model;

/**
 * A VAST ad: its linear creative (with the impression URL) and its companion. EMPTY: no ad.
 */
public class VastAdData {
    public static final VastAdData EMPTY = new VastAdData(LinearAd.EMPTY, LinearAd.EMPTY);

    private final LinearAd ad;
    private final LinearAd companion;

    public VastAdData(LinearAd ad, LinearAd companion) {
        this.ad = ad;
        this.companion = companion;
    }

    public LinearAd getAd() {
        return ad;
    }

    public LinearAd getCompanion() {
        return companion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ad=" + ad + ", companion=" + companion + "}";
    }
}
