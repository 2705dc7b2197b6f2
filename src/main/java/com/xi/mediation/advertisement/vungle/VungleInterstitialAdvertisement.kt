/*
 * Interstitial Vungle ad that inherits all loading, showing and callback handling and only fixes
 * the format.
 */
package com.xi.mediation.advertisement.vungle

import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings

class VungleInterstitialAdvertisement(
	settings: AdvertisementSettings,
	adapter: AdapterBase,
	ingaAnalytics: IngaAnalytics
): VungleCommonAdvertisement(settings, adapter, ingaAnalytics) {

	/**
	 * With INTERSTITIAL, the play-start callback calls doOpen without doStart.
	 */
	override val format = AdFormat.INTERSTITIAL
}
