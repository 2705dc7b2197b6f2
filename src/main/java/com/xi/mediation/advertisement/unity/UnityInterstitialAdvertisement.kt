/*
 * Unity full-screen advertisement with the INTERSTITIAL format, so the shared listener reports
 * open and close but no start, stop or reward.
 */
package com.xi.mediation.advertisement.unity

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class UnityInterstitialAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : UnityCommonInterstitialAdvertisement(settings, adapter, ingaAnalytics) {
    override val format: AdFormat
        get() = AdFormat.INTERSTITIAL
}
