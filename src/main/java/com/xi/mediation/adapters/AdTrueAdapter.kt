/*
 * This adapter does no SDK setup of its own, since doInit returns at once. It only declares three
 * Google ads class names as required: a publisher interstitial, a rewarded ad and a publisher ad
 * view.
 */
package com.xi.mediation.adapters

import android.content.Context

import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings

class AdTrueAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    /**
     * This matches AdMobAdapter's version string, and the classes listed below also come from the
     * com.google.android.gms.ads package.
     */
    override val sdkVersion = "19.1.0"

    override suspend fun doInit() = Unit

    override fun sdkRequiredClassList() = listOf(
        "com.google.android.gms.ads.doubleclick.PublisherInterstitialAd",
        "com.google.android.gms.ads.rewarded.RewardedAd",
        "com.google.android.gms.ads.doubleclick.PublisherAdView"
    )
}
