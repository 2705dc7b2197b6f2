/*
 * Rewarded variant of the shared full-screen ad that also listens to video playback. Before each
 * show it attaches a video content controller that reports here, so completion grants the reward
 * through doRewarded and a player error fails the ad.
 */
package com.xi.mediation.advertisement.fyber

import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.VideoContentListener
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException

internal class FyberMarketplaceRewardedAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : FyberMarketplaceCommonAdvertisement(settings, adapter, ingaAnalytics), VideoContentListener {
    override val format = AdFormat.REWARDED

    override fun doShow() {
        spot?.let { spot ->
            val videoController = InneractiveFullscreenVideoContentController()
            videoController.eventsListener = this
            val contentController =
                spot.selectedUnitController as? InneractiveFullscreenUnitController
            // Attaching happens before super.doShow so the video controller is already in place
            // when the unit controller shows.
            contentController?.addContentController(videoController)
        }
        super.doShow()
    }

    override fun onPlayerError() {
        doFailed(AdvertisementException())
    }

    /**
     * Progress updates are ignored, and only completion grants the reward.
     */
    override fun onProgress(totalDurationInMsec: Int, positionInMsec: Int) {
    }

    override fun onCompleted() {
        doRewarded()
    }
}
