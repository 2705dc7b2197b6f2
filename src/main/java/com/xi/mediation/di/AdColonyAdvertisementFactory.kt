/*
 * Builds the AdColony advertisement object for a mediation adapter, choosing the class from the
 * format in the backend settings and passing in an analytics instance taken from the Kodein
 * container; a format with no AdColony class here gives an empty Optional.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.adcolony.AdColonyInterstitialAdvertisement
import com.xi.mediation.advertisement.adcolony.AdColonyRewardedAdvertisement
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.bindings.BindingKodein

/**
 * Because the object implements a four-argument function type, it can be stored and called like a
 * lambda wherever that signature is expected.
 */
object AdColonyAdvertisementFactory : (BindingKodein<*>, AdapterBase, AdvertisementSettings, AdFormat) -> Optional<Advertisement> {

    override fun invoke(di: BindingKodein<*>, adapter: AdapterBase, settings: AdvertisementSettings, screenFormat: AdFormat): Optional<Advertisement> {
        // The choice is made on settings.format alone; BANNER has no AdColony branch, so a banner
        // setting falls to the else arm.
        return when(settings.format) {
            AdFormat.INTERSTITIAL -> Optional.of(AdColonyInterstitialAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            AdFormat.REWARDED -> Optional.of(AdColonyRewardedAdvertisement(settings, adapter, di.dkodein.Instance(ClassTypeToken(IngaAnalytics::class.java))))
            else -> Optional.empty()
        }
    }
}
