/*
 * Binds the shared AdColony request, show and release flow to the interstitial format; it adds
 * only the format value, which the base class logs on each preload and show.
 */
package com.xi.mediation.advertisement.adcolony

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

internal class AdColonyInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdColonyCommonAdvertisement(settings, adapter, ingaAnalytics) {
    override val format = AdFormat.INTERSTITIAL
}
