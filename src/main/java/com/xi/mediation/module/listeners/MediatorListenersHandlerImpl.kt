/*
 * Fans out each mediator event to the registered listeners that are still reachable, in
 * registration order, passing the arguments unchanged.
 */
package com.xi.mediation.module.listeners

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot

internal class MediatorListenersHandlerImpl : MediatorListenersHandler() {

    override fun onWarmedUp(snapshot: Snapshot) {
        // If a listener throws, the exception propagates and the listeners after it in this loop
        // are not called.
        listeners.forEach {
            it.onWarmedUp(snapshot)
        }
    }

    override fun onCooledDown() {
        listeners.forEach {
            it.onCooledDown()
        }
    }

    override fun onError(ex: MediatorException) {
        listeners.forEach {
            it.onError(ex)
        }
    }

    override fun onShowFail(format: AdFormat, ex: MediatorException) {
        listeners.forEach {
            it.onShowFail(format, ex)
        }
    }

}
