/*
 * Gives the shared InMobi behaviour inherited from InMobiCommonAdvertisement the REWARDED format.
 * Settings, adapter and analytics are passed through unchanged.
 */
package com.xi.mediation.advertisement.inmobi

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class InMobiRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : InMobiCommonAdvertisement(settings, adapter, ingaAnalytics) {

    override val format: AdFormat = AdFormat.REWARDED
}
