/*
 * Adapter lifecycle: suspending setup, building an advertisement for a GUID and format (or null),
 * and release.
 */
package com.xi.mediation.adapters.core

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement

interface AdapterAction {
    suspend fun init()
    fun createAdvertisement(guid: String, streamFormat: AdFormat): Advertisement?
    fun free()
}
