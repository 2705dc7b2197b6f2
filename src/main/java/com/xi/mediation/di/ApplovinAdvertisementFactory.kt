/*
 * Maps an advertisement setting to an Applovin banner, interstitial or rewarded advertisement for
 * the given adapter. The analytics object each one needs is resolved from the Kodein binding
 * context at creation time, and a format without a matching class yields an empty Optional.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.applovin.ApplovinBannerAdvertisement
import com.xi.mediation.advertisement.applovin.ApplovinInterstitialAdvertisement
import com.xi.mediation.advertisement.applovin.ApplovinRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * Implemented as a function-typed object so it fits the same slot as the other network factories
 * with the identical signature.
 */
object ApplovinAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // Dispatch reads the format carried in the settings; for example, settings with format
        // REWARDED produce an ApplovinRewardedAdvertisement.
        return when(settings.format) {
            // The IngaAnalytics instance is fetched through the non-generic dkodein view using a
            // class type token, once per created advertisement.
            AdFormat.BANNER -> Optional.of(ApplovinBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(ApplovinInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(ApplovinRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
