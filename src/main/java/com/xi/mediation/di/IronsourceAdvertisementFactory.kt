/*
 * Produces an Ironsource banner, interstitial or rewarded advertisement from backend settings,
 * handing each the adapter and an analytics object resolved from the Kodein binding context.
 * Settings whose format is none of those three produce an empty Optional, which the caller is
 * expected to check.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.ironsource.IronsourceBannerAdvertisement
import com.xi.mediation.advertisement.ironsource.IronsourceInterstitialAdvertisement
import com.xi.mediation.advertisement.ironsource.IronsourceRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * The object itself is the factory: it implements the four-argument function type and is called
 * with invoke or call syntax.
 */
object IronsourceAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // The concrete class depends only on settings.format; for example, BANNER yields an
        // IronsourceBannerAdvertisement.
        return when(settings.format) {
            // Every branch resolves IngaAnalytics by its class through dkodein, so a missing
            // binding surfaces here when the advertisement is created.
            AdFormat.BANNER -> Optional.of(IronsourceBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(IronsourceInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(IronsourceRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
