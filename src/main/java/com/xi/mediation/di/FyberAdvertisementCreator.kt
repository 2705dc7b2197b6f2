/*
 * Creates the Fyber marketplace banner when the settings ask for a banner, and an empty Optional
 * for every other format.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.fyber.FyberMarketplaceBannerAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional
import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

internal object FyberAdvertisementCreator :
    (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(kodein: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, format: AdFormat): Optional<Advertisement> {
        // Any format other than BANNER, NATIVE included, returns an empty Optional rather than
        // throwing. The fourth argument plays no part in the choice.
        return when (settings.format) {
            AdFormat.BANNER -> {
                val analytics = kodein.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java), null)
                Optional.of(FyberMarketplaceBannerAdvertisement(settings, adapter, analytics))
            }

            else -> Optional.empty()
        }
    }

}
