/*
 * Preloads advertisements from a list in list order, up to a requested count, launching each
 * preload on the main dispatcher of the given scope. When a preload returns false, the next ready
 * advertisement is tried in its place. setEntities must run before preload or any load callback,
 * because action is lateinit. Each loaded ad is reported to action with its list index as the
 * priority.
 */
package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementListenerStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import timber.log.Timber

internal class LinearPreloaderImpl(

    private val coroutineScope: CoroutineScope
) : Preloader, AdvertisementListenerStub() {

    /**
     * Next list index to try; one index is shared by every coroutine of a batch, so a retry
     * continues after whatever index the others have taken.
     */
    private var lastPreloadedItem: Int = 0
    private var entitiesList: List<Advertisement> = emptyList()
    private lateinit var action: (priority: Int, advertisement: Advertisement) -> Unit

    init {
        Timber.d("init")
    }

    override fun setEntities(list: List<Advertisement>, action: (priority: Int, advertisement: Advertisement) -> Unit) {
        this.action = action
        // Detaching from the previous list first stops its ads from still reaching the new action.
        releaseSources()
        Timber.d("set advertisements list for preloader. Count ${list.size}")
        entitiesList = list
        entitiesList.forEach {
            it.addListener(this)
        }
    }

    override fun free() {
        Timber.d("free advert preloader")
        // Cancelling the scope itself is final, so no later preload can launch after free.
        coroutineScope.cancel()
        releaseSources()
    }

    override fun cancel() {
        coroutineScope.coroutineContext.cancelChildren()
    }

    private fun releaseSources() {
        entitiesList.forEach {
            it.removeListener(this)
        }
    }

    /**
     * Post-increment returns the current index, then advances it: 0, then 1, then 2.
     */
    private fun getNextPreloadItem() = lastPreloadedItem++

    // Skips advertisements that are not ready for preload; null once the list is exhausted
    private fun nextAdvertisementForPreload(): Advertisement? {
        val nextPreloadItem = getNextPreloadItem()
        return entitiesList.getOrNull(nextPreloadItem)?.let {
            // For example, with list [A not ready, B ready], index 0 skips A, the recursion takes
            // index 1 and returns B.
            it.takeIf { advertisement -> advertisement.isReadyForPreload } ?: nextAdvertisementForPreload()
        } ?: run {
            Timber.v("index: $nextPreloadItem out of range")
            null
        }
    }

    override fun preload(count: Int, timeout: Long) {
        if (count > 0) {
            Timber.d("preload advert count $count Available advert count ${entitiesList.size}")
            resetPreloadIndex()
            repeat(count) {
                preloadWithTimeout(timeout)
            }
        }
    }

    private fun preloadWithTimeout(timeout: Long) {
        nextAdvertisementForPreload()?.let { advertisement ->
            preloadWithTimeout(timeout, advertisement)
        }
    }

    /**
     * A false result makes this coroutine pull the next candidate, so a failed ad does not reduce
     * the batch count.
     */
    private fun preloadWithTimeout(timeout: Long, entity: Advertisement) = coroutineScope.launch(Dispatchers.Main) {
        if (!entity.preload(timeout)) {
            preloadWithTimeout(timeout)
        }
    }

    private fun resetPreloadIndex() {
        lastPreloadedItem = 0
    }

    override fun onAdLoaded(advertisement: Advertisement) {
        // indexOf gives -1 for an ad that is not in the current list.
        action(entitiesList.indexOf(advertisement), advertisement)
    }
}
