/*
 * Integer codes for ad formats, 0 to 4; each value is the index of its name in
 * AdTypeIdentifiers.AdsNames.
 */
package com.xi.adoptlib.consts;

public final class AdType {
    public static final int Banner = 0;
    public static final int Interstitial = 1;
    public static final int MoreApps = 2;
    public static final int OfferWall = 3;
    public static final int RewardVideo = 4;
}
