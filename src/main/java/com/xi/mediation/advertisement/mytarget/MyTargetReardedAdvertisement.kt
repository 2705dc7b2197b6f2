/*
 * Rewarded variant of the shared MyTarget full-screen ad. The REWARDED format makes the listener
 * report start on display and stop before close.
 */
package com.xi.mediation.advertisement.mytarget

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class MyTargetReardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : MyTargetCommonAdvertisement(settings, adapter, ingaAnalytics) {
    override val format: AdFormat = AdFormat.REWARDED
}
