/*
 * Exposes the waterfall a mediator holds, as a read-only property.
 */
package com.xi.mediation.mediator

import com.xi.mediation.mediator.waterfall.Waterfall

interface MediatorWaterfall {

    val waterfall: Waterfall
}
