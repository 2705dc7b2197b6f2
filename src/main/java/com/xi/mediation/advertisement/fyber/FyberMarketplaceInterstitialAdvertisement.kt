/*
 * Interstitial variant that reuses the shared full-screen load, show and event handling unchanged
 * and only reports the INTERSTITIAL format.
 */
package com.xi.mediation.advertisement.fyber

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

internal class FyberMarketplaceInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : FyberMarketplaceCommonAdvertisement(settings, adapter, ingaAnalytics) {
    override val format = AdFormat.INTERSTITIAL
}
