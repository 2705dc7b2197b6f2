/*
 * Collects waterfall, timeout and consent values for mediation; the two waterfall settings objects
 * are nullable and read-only, as are the preload and show timeouts.
 */
package com.xi.mediation.settings

import com.xi.mediation.backend.model.WaterfallSettings

interface MediationSettings {
    var waterfallReloadTimeout: Long
    var waterfallWindowSize: Int

    val advertisementPreloadTimeout: Long

    val advertisementShowTimeout: Long

    var waitMediationSettingsTimeout: Long
    var isGDPRConsent: Boolean

    val waterfallSettings: WaterfallSettings?

    val defaultWaterfallSettings: WaterfallSettings?
}
