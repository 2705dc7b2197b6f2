/*
 * Turns backend advertisement settings into an AdTrue banner, interstitial or rewarded
 * advertisement bound to the given adapter, with its analytics dependency taken from the Kodein
 * container. Any other format comes back as an empty Optional.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.adtrue.AdTrueBannerAdvertisement
import com.xi.mediation.advertisement.adtrue.AdTrueInterstitialAdvertisement
import com.xi.mediation.advertisement.adtrue.AdTrueRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * A singleton function object, so callers invoke it directly with the binding context, adapter,
 * settings and format.
 */
object AdTrueAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // The three supported formats each map to one AdTrue class; every class gets the same
        // settings and adapter.
        return when(settings.format) {
            // IngaAnalytics is looked up through dkodein by type token on each call, so the
            // container must hold that binding by the time this runs.
            AdFormat.BANNER -> Optional.of(AdTrueBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(AdTrueInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(AdTrueRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }

}
