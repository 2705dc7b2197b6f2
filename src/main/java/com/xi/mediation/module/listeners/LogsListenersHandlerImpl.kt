/*
 * Forwards each log call, with its arguments unchanged, to every listener still reachable.
 */
package com.xi.mediation.module.listeners

import java.util.Date

internal class LogsListenersHandlerImpl : LogsListenersHandler() {

    override fun onLog(
        priority: Int,
        time: Date,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        // listeners is a new list on each read, so a listener that removes itself during its
        // callback does not disturb this loop.
        listeners.forEach {
            it.onLog(priority, time, tag, message, t)
        }
    }
}
