/*
 * Callbacks a mediator sends: warmup finished with a snapshot, cooldown finished, general errors,
 * and failed shows reported with their advertisement format.
 */
package com.xi.mediation.mediator

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot

interface MediatorListener {

    fun onWarmedUp(snapshot: Snapshot)

    fun onCooledDown()

    fun onError(ex: MediatorException)

    // dedicate to AdFormat
    fun onShowFail(format: AdFormat, ex: MediatorException)

}
