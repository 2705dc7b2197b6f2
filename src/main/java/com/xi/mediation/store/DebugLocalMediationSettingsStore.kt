/*
 * Keeps mediation settings only in memory: the setter stores the given value, including null, in a
 * field, and the getter returns it, so a new instance starts empty.
 */
package com.xi.mediation.store

import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.backend.model.RemoteModuleSettings
import com.xi.mediation.backend.model.Settings

import timber.log.Timber

internal class DebugLocalMediationSettingsStore : LocalMediationSettingsStore {

    /**
     * Starts as null, so a read before any write returns null.
     */
    private var mediationSettings: RemoteModuleSettings? = null

    init {
        Timber.d("init")
    }

    val settings: Settings = Settings(3, 1048576, 5000, 20000, "development", "test")

    val networks: List<NetworkSettings> = emptyList()

    override fun getMediationSettings(): RemoteModuleSettings? {
        return mediationSettings
    }

    override fun setMediationSettings(settings: RemoteModuleSettings?) {
        mediationSettings = settings
    }
}
