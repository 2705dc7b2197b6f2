/*
 * Exposes a nullable, writable string holding default remote module settings.
 */
package com.xi.mediation.settings

interface DefaultRemoteModuleSettingsInterface {
    var defaultRemoteModuleSettings: String?
}
