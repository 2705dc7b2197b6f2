/*
 * Selects and builds the Unity advertisement class for the format given in the backend settings,
 * giving it the adapter and an IngaAnalytics instance resolved from the Kodein container. Formats
 * outside banner, interstitial and rewarded are reported as an empty Optional.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.unity.UnityBannerAdvertisement
import com.xi.mediation.advertisement.unity.UnityInterstitialAdvertisement
import com.xi.mediation.advertisement.unity.UnityRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * As a function object with the shared factory signature, it can be passed around and called like
 * any other lambda of that type.
 */
object UnityAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // Branching uses the format stored in the settings; REWARDED, for instance, leads to a
        // UnityRewardedAdvertisement.
        return when(settings.format) {
            // The analytics dependency comes from dkodein via a class type token, resolved freshly
            // in each branch that runs.
            AdFormat.BANNER -> Optional.of(UnityBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(UnityInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(UnityRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
