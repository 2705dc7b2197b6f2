/*
 * Forms the settings view handed to the module: like the global store, but with a banner container
 * and without remote module settings.
 */
package com.xi.mediation.settings

import com.xi.mediation.module.banner.Container

interface ModuleSettings :
    AppSettings,
    IngaSettings,
    LoggerSettings,
    MediationSettings,
    Container,
    ResetMediationSettingsInterface,
    DefaultRemoteModuleSettingsInterface
