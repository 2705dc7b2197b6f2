/*
 * Creates each registry lazily on first access and returns that same instance afterwards, so
 * listeners added through one read stay registered.
 */
package com.xi.mediation.module.listeners

internal class ModuleListenersImpl : ModuleListeners {

    override val mediator: MediatorListenersHandler by lazy { MediatorListenersHandlerImpl() }

    override val networks: NetworkListenersHandler by lazy { NetworkListenersHandlerImpl() }

    override val logs: LogsListenersHandler by lazy { LogsListenersHandlerImpl() }

}
