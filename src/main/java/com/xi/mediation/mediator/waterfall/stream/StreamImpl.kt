/*
 * Wraps a PreloadQueue and forwards every Stream member to it unchanged. Starting, stopping,
 * preloading, showing and lookup therefore follow the queue's own rules and state. Only free adds
 * anything: a debug log line before delegating.
 */
package com.xi.mediation.mediator.waterfall.stream

import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.mediator.waterfall.preloader.PreloadQueue

import timber.log.Timber

class StreamImpl constructor(
    protected val preloadQueue: PreloadQueue
) : Stream {
    /**
     * Suspends until the queue's call returns; the timeout and the result are handled entirely by
     * the queue.
     */
    override suspend fun showAdvertisement(timeout: Long): Boolean {
        return preloadQueue.showAdvertisement(timeout)
    }

    override fun isPreparedAdvertisement(): Boolean {
        return preloadQueue.isPreparedAdvertisement()
    }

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

    override val isStarted: Boolean get() {
        return preloadQueue.isStarted
    }

    /**
     * Read through to the queue on each access, so the list reflects its current contents.
     */
    override val advertisements: List<Advertisement> get() {
        return preloadQueue.advertisements
    }

    override val preloadedAdvertisements: List<Advertisement> get() {
        return preloadQueue.preloadedAdvertisements
    }

    override fun advertisementByGUID(guid: String): Advertisement? {
        return preloadQueue.advertisementByGUID(guid)
    }

}
