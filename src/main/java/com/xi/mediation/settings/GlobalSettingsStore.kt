/*
 * Gathers every settings contract, including remote module settings, into the one type that
 * ModuleSettingsImpl reads and writes through.
 */
package com.xi.mediation.settings

interface GlobalSettingsStore :
    IngaSettings,
    LoggerSettings,
    AppSettings,
    MediationSettings,
    ResetMediationSettingsInterface,
    RemoteModuleSettingsInterface,
    DefaultRemoteModuleSettingsInterface
