/*
 * Turns backend advertisement settings into the matching InMobi advertisement for the given
 * adapter, with an empty Optional for formats InMobi has no type for here. It follows the
 * four-argument creator shape, taking the container context, adapter, settings and a sub-format.
 * Analytics is fetched from the container only once a branch is known to produce an ad.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.inmobi.InMobiBannerAdvertisement
import com.xi.mediation.advertisement.inmobi.InMobiInterstitialAdvertisement
import com.xi.mediation.advertisement.inmobi.InMobiNativeBannerAdvertisement
import com.xi.mediation.advertisement.inmobi.InMobiRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional
import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

internal object InMobiAdvertisementCreator :
    (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(kodein: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, subFormat: AdFormat): Optional<Advertisement> {
        // The outer choice uses settings.format, and the sub-format is consulted only for NATIVE
        // ads.
        return when (settings.format) {
            AdFormat.BANNER -> {
                // A null tag selects the untagged IngaAnalytics binding, and the same lookup is
                // repeated in every branch that builds an ad.
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(InMobiBannerAdvertisement(settings, adapter, analytics))
            }
            AdFormat.INTERSTITIAL -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(InMobiInterstitialAdvertisement(settings, adapter, analytics))
            }
            AdFormat.REWARDED -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(InMobiRewardedAdvertisement(settings, adapter, analytics))
            }
            AdFormat.NATIVE -> {
                // Within NATIVE, only the BANNER sub-format produces an ad. For example, settings
                // NATIVE with sub-format REWARDED returns an empty Optional rather than a rewarded
                // ad.
                when (subFormat) {
                    AdFormat.BANNER -> {
                        val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                        Optional.of(InMobiNativeBannerAdvertisement(settings, adapter, analytics))
                    }
                    else -> Optional.empty()
                }
            }
            else -> Optional.empty()
        }
    }

}
