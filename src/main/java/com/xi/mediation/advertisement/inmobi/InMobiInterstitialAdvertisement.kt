/*
 * Binds the shared InMobi interstitial logic to the INTERSTITIAL format, so the common listener
 * skips the rewarded-only doStart and doStop steps.
 */
package com.xi.mediation.advertisement.inmobi

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class InMobiInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics,
) : InMobiCommonAdvertisement(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.INTERSTITIAL

}
