package com.xi.mediation.module

import com.xi.mediation.mediator.MediatorAction
import com.xi.mediation.module.listeners.ModuleListeners
import com.xi.mediation.settings.ModuleSettings

/**
 * Module that should be integrated into the host application in order
 * to display advertisement, etc [MediatorAction].
 *
 * Must be initialized via [warmup] call.
 */
interface AdModule : MediatorAction {

    /***
     * Method that provides the way to get main module [ModuleListeners]
     * */
    val listeners: ModuleListeners

    /**
     * Settings that handle runtime behaviour of the sdk.
     * */
    val settings: ModuleSettings

}
