/*
 * Initializes Google Mobile Ads on the Default dispatcher with the app id from the network
 * settings, and names MobileAds as the class it requires.
 */
package com.xi.mediation.adapters

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdMobAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion = "19.1.0"

    override fun sdkRequiredClassList() = listOf("com.google.android.gms.ads.MobileAds")

    /**
     * isGDPRConsent is not used here; only the context and settings.configuration.id reach
     * MobileAds.initialize.
     */
    override suspend fun doInit() = withContext(Dispatchers.Default) {
        MobileAds.initialize(context, settings.configuration.id)
    }
}
