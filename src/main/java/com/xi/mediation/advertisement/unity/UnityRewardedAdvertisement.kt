/*
 * Unity full-screen advertisement with the REWARDED format, which makes the shared listener also
 * report start, stop and, on a completed view, the reward.
 */
package com.xi.mediation.advertisement.unity

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class UnityRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : UnityCommonInterstitialAdvertisement(settings, adapter, ingaAnalytics) {
    override val format: AdFormat
        get() = AdFormat.REWARDED
}
