/*
 * Declares a single call that resets the mediation settings.
 */
package com.xi.mediation.settings

interface ResetMediationSettingsInterface {
    fun resetMediationSettings()
}
