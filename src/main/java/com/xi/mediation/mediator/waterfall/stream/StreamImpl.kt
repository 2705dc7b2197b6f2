package com.xi.mediation.mediator.waterfall.stream

import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.mediator.waterfall.preloader.PreloadQueue

import timber.log.Timber

/**
 * Every call passes straight to preloadQueue; the stream keeps no state of its own.
 */
class StreamImpl constructor(
    protected val preloadQueue: PreloadQueue
) : Stream {
    override suspend fun showAdvertisement(timeout: Long): Boolean {
        return preloadQueue.showAdvertisement(timeout)
    }

    override fun isPreparedAdvertisement(): Boolean {
        return preloadQueue.isPreparedAdvertisement()
    }

    /**
     * Logs, then passes resetAdvertisement through unchanged.
     */
    override fun free(resetAdvertisement: Boolean) {
        Timber.d("clear waterfall stream")
        preloadQueue.free(resetAdvertisement)
    }

    override fun forceReload() {
        preloadQueue.forceReload()
    }

    override fun start() {
        preloadQueue.start()
    }

    override fun stop() {
        preloadQueue.stop()
    }

    override fun isStarted(): Boolean {
        return preloadQueue.isStarted()
    }

    override fun getAdvertisements(): List<Advertisement> {
        return preloadQueue.getAdvertisements()
    }

    override fun getPreloadedAdvertisements(): List<Advertisement> {
        return preloadQueue.getPreloadedAdvertisements()
    }

    override fun advertisementByGUID(guid: String): Advertisement? {
        return preloadQueue.advertisementByGUID(guid)
    }

}
