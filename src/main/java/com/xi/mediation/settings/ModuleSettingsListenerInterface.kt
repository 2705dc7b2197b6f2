/*
 * Lets a settings object hold one optional ModuleSettingsListener, which is replaced by
 * assignment.
 */
package com.xi.mediation.settings

interface ModuleSettingsListenerInterface {
    var listener: ModuleSettingsListener?
}
