/*
 * Declares a suspending fetch of module settings that returns a Success or Error Result.
 */
package com.xi.mediation.store

import com.xi.mediation.backend.Result
import com.xi.mediation.backend.model.RemoteModuleSettings

internal interface RemoteMediatorSettingsStore {
    suspend fun settings(): Result<RemoteModuleSettings>
}
