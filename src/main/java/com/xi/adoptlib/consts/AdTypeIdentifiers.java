/*
 * Display names for ad formats, ordered so that index i names AdType code i.
 */
package com.xi.adoptlib.consts;

public final class AdTypeIdentifiers {
    public static String[] AdsNames = {"Banner", "Interstitial", "MoreApps", "OfferWall", "RewardVideo" };
}
