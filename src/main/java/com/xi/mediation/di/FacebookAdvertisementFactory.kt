/*
 * Creates the Facebook advertisement object that matches the format named in the backend settings,
 * tying it to the supplied adapter and to an analytics instance pulled from the Kodein container.
 * Unhandled formats return an empty Optional instead of an object.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.facebook.FacebookBannerAdvertisement
import com.xi.mediation.advertisement.facebook.FacebookInterstitialAdvertisement
import com.xi.mediation.advertisement.facebook.FacebookRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * Function-typed singleton whose signature matches the sibling factories, so each network's
 * factory can be invoked the same way.
 */
object FacebookAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
       // Selection depends only on settings.format; with format INTERSTITIAL the result wraps a
       // FacebookInterstitialAdvertisement.
       return when(settings.format) {
            // Analytics is resolved from the binding context each time a branch runs, so two calls
            // each perform their own lookup.
            AdFormat.BANNER -> Optional.of(FacebookBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(FacebookInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(FacebookRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
