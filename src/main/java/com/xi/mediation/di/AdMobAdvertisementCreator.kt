/*
 * Builds the AdMob advertisement object that matches the ad format in the backend settings,
 * wrapped in an Optional that is empty when no AdMob type fits. The object is itself the
 * four-argument creator function, the same shape MultiArgFactory accepts. It looks up analytics
 * only inside a branch that actually builds an ad.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.admob.AdMobBannerAdvertisement
import com.xi.mediation.advertisement.admob.AdMobInterstitialAdvertisement
import com.xi.mediation.advertisement.admob.AdMobNativeBannerAdvertisement
import com.xi.mediation.advertisement.admob.AdMobRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional
import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

internal object AdMobAdvertisementCreator :
    (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    /**
     * The branch is chosen by settings.format, and subFormat is read only when that format is
     * NATIVE. For example, NATIVE with subFormat BANNER yields AdMobNativeBannerAdvertisement,
     * while NATIVE with INTERSTITIAL yields an empty Optional.
     */
    override fun invoke(kodein: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, subFormat: AdFormat): Optional<Advertisement> {
        return when (settings.format) {
            AdFormat.BANNER -> {
                // Resolves the IngaAnalytics binding from the container with a null tag, so only
                // the untagged binding is used.
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(AdMobBannerAdvertisement(settings, adapter, analytics))
            }

            AdFormat.INTERSTITIAL -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(AdMobInterstitialAdvertisement(settings, adapter, analytics))
            }

            AdFormat.REWARDED -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(AdMobRewardedAdvertisement(settings, adapter, analytics))
            }

            AdFormat.NATIVE -> {
                when (subFormat) {
                    AdFormat.BANNER -> {
                        val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                        Optional.of(AdMobNativeBannerAdvertisement(settings, adapter, analytics))
                    }
                    else -> {
                        Optional.empty()
                    }
                }
            }

            else -> Optional.empty()
        }
    }

}
