/*
 * Groups the three listener registries the module exposes, for mediator, network and log events.
 */
package com.xi.mediation.module.listeners

interface ModuleListeners {

    val mediator: MediatorListenersHandler
    val networks: NetworkListenersHandler
    val logs: LogsListenersHandler

}
