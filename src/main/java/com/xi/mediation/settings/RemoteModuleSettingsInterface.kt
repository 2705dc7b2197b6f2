/*
 * Exposes nullable, writable remote module settings from the backend model.
 */
package com.xi.mediation.settings

import com.xi.mediation.backend.model.RemoteModuleSettings

interface RemoteModuleSettingsInterface {
    var remoteModuleSettings: RemoteModuleSettings?
}
