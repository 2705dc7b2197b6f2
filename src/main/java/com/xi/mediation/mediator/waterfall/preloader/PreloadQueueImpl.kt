/*
 * Keeps a bounded, priority-ordered window of preloaded advertisements for callers to show from.
 * The preloader reports loaded ads through the callback set in init, and these go into the queue.
 * start requeues ads that are already preloaded and schedules forceReload to top the window up to
 * windowSize. While the queue is started, closing or detaching an ad asks for one more preload.
 * reset is shared by start, stop and free: it cancels this scope's children and the preloader's
 * jobs, then empties the queue.
 */
package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.AdState
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementBanner
import com.xi.mediation.advertisement.AdvertisementListenerStub
import com.xi.mediation.utils.PriorityLimitUniqueQueue
import com.xi.mediation.utils.timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import timber.log.Timber

internal class PreloadQueueImpl(

    private val advertisementsList: List<Advertisement>,
    private val windowSize: Int,
    private val windowReloadTimeout: Long,
    private val advertisePreloadTimeout: Long,
    private val preloader: Preloader,
    private val coroutineScope: CoroutineScope
) : PreloadQueue, AdvertisementListenerStub(), Comparator<QueueEntity> {

    private var _isStarted: Boolean = false

    override val isStarted: Boolean
        get() = _isStarted

    /**
     * The queue is sized by windowSize and ordered by compare below; QueueEntity equality ignores
     * priority, so the same ad counts as one entry.
     */
    private val queue = PriorityLimitUniqueQueue(windowSize, comparator = this)

    override val advertisements: List<Advertisement>
        get() = advertisementsList

    override val preloadedAdvertisements: List<Advertisement>
        get() = queue.map { it.advertisement }

    init {
        Timber.d("init")
        Timber.d("windowSize $windowSize")
        Timber.d("windowReloadTimeout $windowReloadTimeout")
        Timber.d("advertisePreloadTimeout $advertisePreloadTimeout")
        advertisementsList.forEach {
            it.addListener(this)
        }
        // Priority is the ad's index in advertisementsList, so ads earlier in the list rank first.
        preloader.setEntities(advertisementsList) { priority, advertisement ->
            Timber.d("add preloaded advert to queue Priority $priority name ${advertisement.name}  format ${advertisement.format}  state ${advertisement.state.javaClass.simpleName}")
            queue.add(QueueEntity(priority, advertisement))
        }
    }

    /**
     * Ads are freed only when resetAdvertisement is true; cancelling the scope at the end means
     * this instance cannot be started again usefully.
     */
    override fun free(resetAdvertisement: Boolean) {
        Timber.d("free & clear preloader queue")
        reset()
        advertisementsList.forEach {
            it.removeListener(this)
            if (resetAdvertisement) {
                it.free()
            }
        }
        preloader.free()
        coroutineScope.cancel()
    }

    override fun forceReload() {
        // For example, windowSize 3 with 1 queued asks for 2 preloads; a full or overfull window
        // asks for none.
        preload(windowSize - queue.size)
    }

    override fun advertisementByGUID(guid: String) = advertisementsList.firstOrNull { it.guid == guid }

    private fun preload(count: Int) {
        if (count > 0) {
            Timber.d("refresh preloader slide window. necessary count ${count}")
            preloader.preload(count, advertisePreloadTimeout)
        }
    }

    override suspend fun showAdvertisement(timeout: Long): Boolean {
        var currentDuration = 0L
        var status = false
        // Entries are polled in priority order and each is removed whether or not it shows.
        while (!queue.isEmpty()) {
            val startStamp = System.currentTimeMillis()
            val advert = queue.poll()
            // Each attempt gets a fixed 5000 ms, independent of the overall timeout.
            status = advert?.advertisement?.show(5000L) ?: false

            currentDuration += (System.currentTimeMillis() - startStamp)

            // The budget is checked only after an attempt, so one attempt can run past it. For
            // example, with timeout 3000, failures taking 2000 and then 1500 ms total 3500, so the
            // loop stops and returns false.
            if (status || currentDuration >= timeout)
                break
        }
        return status
    }

    override fun isPreparedAdvertisement(): Boolean {
        return !queue.isEmpty()
    }

    /**
     * Ascending by priority, meaning by position in advertisementsList.
     */
    override fun compare(e1: QueueEntity, e2: QueueEntity): Int {
        return e1.priority.compareTo(e2.priority)
    }

    override fun onAdClose(advertisement: Advertisement) {
        super.onAdClose(advertisement)
        // Refilling only while started keeps a stopped queue from loading again.
        if (_isStarted) preload(1)
    }

    override fun onAdDetachedBanner(advertisement: AdvertisementBanner) {
        super.onAdDetachedBanner(advertisement)
        if (_isStarted) preload(1)
    }

    override fun start() {
        if (this._isStarted) {
            Timber.w("preload queue has already started")
            return
        }

        Timber.d("[START] preloading queue. count $windowSize")
        // Clearing first drops entries left from before a previous stop.
        reset()
        // Ads already preloaded (kept by the waterfall across a mode switch) are queued again, as
        // the preloader skips them.
        advertisementsList.forEachIndexed { priority, advertisement ->
            if (advertisement.state is AdState.PRELOADED) queue.add(QueueEntity(priority, advertisement))
        }
        coroutineScope.timer(windowReloadTimeout) {
            forceReload()
        }
        // The flag is set only after the timer is scheduled, so onAdClose cannot trigger refills
        // earlier.
        this._isStarted = true

    }

    override fun stop() {
        if (!this._isStarted) {
            Timber.w("preload queue has already stopped")
            return
        }

        Timber.d("[STOP] preloading queue")

        reset()
        this._isStarted = false
    }

    private fun reset() {
        // Running preloads are cancelled before the queue is cleared.
        coroutineScope.coroutineContext.cancelChildren()
        preloader.cancel()
        queue.clear()
    }
}
