/*
 * Declares a switchable sink for ad analytics events tagged with type, network, format and
 * optional action.
 */
package com.xi.mediation.analytics.inga

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.model.IngaEventType

interface IngaAnalytics {

    var enable: Boolean

    fun pushEvent(type: IngaEventType, networkName: String, format: AdFormat, action: String? = null)
}
