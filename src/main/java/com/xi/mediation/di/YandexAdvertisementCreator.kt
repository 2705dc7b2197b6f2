/*
 * Maps the format in the backend settings to a Yandex banner, interstitial or rewarded
 * advertisement for the given adapter, with an empty Optional for other formats. It has the same
 * four-argument creator shape as the other creators in this package.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.yandex.YandexBannerAdvertisement
import com.xi.mediation.advertisement.yandex.YandexInterstitialAdvertisement
import com.xi.mediation.advertisement.yandex.YandexRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional
import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

internal object YandexAdvertisementCreator :
    (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(kodein: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, format: AdFormat): Optional<Advertisement> {
        // The fourth argument is never compared, so for example NATIVE settings with sub-format
        // BANNER still return an empty Optional.
        return when (settings.format) {
            AdFormat.BANNER -> {
                // The null tag means the untagged IngaAnalytics binding is fetched, once per
                // advertisement created.
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(YandexBannerAdvertisement(settings, adapter, analytics))
            }

            AdFormat.INTERSTITIAL -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(YandexInterstitialAdvertisement(settings, adapter, analytics))
            }

            AdFormat.REWARDED -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(YandexRewardedAdvertisement(settings, adapter, analytics))
            }

            else -> Optional.empty()
        }
    }

}
