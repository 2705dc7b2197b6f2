/*
 * Defines reading and replacing locally held mediation settings, where null means none.
 */
package com.xi.mediation.store

import com.xi.mediation.backend.model.RemoteModuleSettings

interface LocalMediationSettingsStore {
    fun getMediationSettings(): RemoteModuleSettings?

    fun setMediationSettings(settings: RemoteModuleSettings?)
}
