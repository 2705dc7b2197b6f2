/*
 * Rewarded variant of the shared AdColony flow: once the ad request is sent, a global AdColony
 * reward listener is set that calls doRewarded on a successful reward.
 */
package com.xi.mediation.advertisement.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

internal class AdColonyRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdColonyCommonAdvertisement(settings, adapter, ingaAnalytics) {

    override val format = AdFormat.REWARDED

    /**
     * A reward whose success() is false is ignored and leaves the listener set; only the first
     * success removes it.
     */
    override fun requestAdvertise() {
        super.requestAdvertise()

        AdColony.setRewardListener(object : AdColonyRewardListener {
            override fun onReward(reward: AdColonyReward) {
                if (reward.success()) {
                    doRewarded()
                    AdColony.removeRewardListener()
                }
            }
        })
    }

    override fun doReleaseResources() {
        // The reward listener is removed before the base release, so none set by this ad stays
        // registered after it is released.
        AdColony.removeRewardListener()
        super.doReleaseResources()
    }
}
