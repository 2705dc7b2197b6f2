/*
 * Converts backend settings into a Vungle banner, interstitial or rewarded advertisement for the
 * given adapter, each receiving an analytics instance resolved from the Kodein binding context. A
 * settings format outside those three produces an empty Optional.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.vungle.VungleBannerAdvertisement
import com.xi.mediation.advertisement.vungle.VungleInterstitialAdvertisement
import com.xi.mediation.advertisement.vungle.VungleRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * Singleton implementing the shared four-argument factory function type, so it is invoked directly
 * instead of being instantiated.
 */
object VungleAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // Only settings.format decides the branch; for instance, INTERSTITIAL creates a
        // VungleInterstitialAdvertisement.
        return when(settings.format) {
            // IngaAnalytics is obtained from the container through dkodein with a class type token
            // every time an advertisement is built.
            AdFormat.BANNER -> Optional.of(VungleBannerAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.INTERSTITIAL -> Optional.of(VungleInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(VungleRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
