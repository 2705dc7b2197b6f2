package com.xi.mediation.logger

import java.util.Date

interface LogsListener {
    /**
     * Called for every Timber log; time is when the tree received the call.
     */
    fun onLog(priority: Int, time: Date, tag: String?, message: String, t: Throwable?)
}
