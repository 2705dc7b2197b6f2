/*
 * Makes a MediatorListener registry usable as a MediatorListener itself.
 */
package com.xi.mediation.module.listeners

import com.xi.mediation.mediator.MediatorListener

abstract class MediatorListenersHandler : ListenerHandlerImpl<MediatorListener>(), MediatorListener
