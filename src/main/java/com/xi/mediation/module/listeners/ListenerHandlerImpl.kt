/*
 * Keeps listeners as weak references, so registering a listener does not keep it alive. listeners
 * returns a fresh list of those still reachable, in the order they were added, and subclasses
 * iterate it to dispatch events.
 */
package com.xi.mediation.module.listeners

import java.lang.ref.WeakReference

abstract class ListenerHandlerImpl<LISTENER> internal constructor(
    private val refListeners: MutableList<WeakReference<LISTENER>> = mutableListOf(),
) : ListenerHandler<LISTENER> {

    override fun addListener(listener: LISTENER) {
        // Duplicates are allowed: adding the same listener twice stores two entries, and each
        // removeListener call drops only one of them.
        refListeners.add(WeakReference(listener))
    }

    override fun removeListener(listener: LISTENER) {
        // Search the references themselves so cleared ones don't shift the index
        val index = refListeners.indexOfFirst { it.get() == listener }
        if (index >= 0) {
            refListeners.removeAt(index)
        }
    }

    val listeners: List<LISTENER>
        get() = refListeners.mapNotNull { it.get() }

    protected fun removeAllListeners() = refListeners.clear()
}
