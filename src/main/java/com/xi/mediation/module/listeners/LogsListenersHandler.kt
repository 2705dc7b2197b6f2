/*
 * Makes a LogsListener registry usable as a LogsListener itself.
 */
package com.xi.mediation.module.listeners

import com.xi.mediation.logger.LogsListener

abstract class LogsListenersHandler : ListenerHandlerImpl<LogsListener>(), LogsListener
