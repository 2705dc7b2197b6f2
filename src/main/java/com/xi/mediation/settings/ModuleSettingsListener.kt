/*
 * Receives a call after the banner container or one of the three logging switches changes, with
 * the changed settings passed in.
 */
package com.xi.mediation.settings

interface ModuleSettingsListener {
    fun onContainerChange(settings: ModuleSettings)
    fun onConsoleLoggingStateChange(settings: ModuleSettings)
    fun onFileLoggingStateChange(settings: ModuleSettings)
    fun onIngaLoggingStateChange(settings: ModuleSettings)
}
