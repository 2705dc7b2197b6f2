/*
 * Rewarded Vungle ad that reuses the shared loading, showing and callback handling and only sets
 * the format.
 */
package com.xi.mediation.advertisement.vungle

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class VungleRewardedAdvertisement(
	settings: AdvertisementSettings,
	adapter: AdapterBase,
	ingaAnalytics: IngaAnalytics
): VungleCommonAdvertisement(settings, adapter, ingaAnalytics) {
	/**
	 * With REWARDED, the shared play-start callback also calls doStart right after doOpen.
	 */
	override val format = AdFormat.REWARDED
}
