/*
 * Waterfall contract: one stream per advertisement format, plus a snapshot of the current state.
 */
package com.xi.mediation.mediator.waterfall

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot
import com.xi.mediation.mediator.waterfall.stream.Stream

interface Waterfall : WaterfallAction {

    val streams: Map<AdFormat, Stream>

    val snapshot: Snapshot
}
