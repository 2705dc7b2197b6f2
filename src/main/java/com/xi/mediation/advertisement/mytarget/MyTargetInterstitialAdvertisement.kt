/*
 * Interstitial variant of the shared MyTarget full-screen ad. The INTERSTITIAL format keeps the
 * listener from reporting start and stop around display.
 */
package com.xi.mediation.advertisement.mytarget

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class MyTargetInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : MyTargetCommonAdvertisement(settings, adapter, ingaAnalytics) {
    override val format = AdFormat.INTERSTITIAL
}
