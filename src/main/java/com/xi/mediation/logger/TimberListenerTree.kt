package com.xi.mediation.logger

import timber.log.Timber
import java.util.Date

class TimberListenerTree : Timber.DebugTree() {
    var listener: LogsListener? = null

    /**
     * No super call, so DebugTree never writes to Logcat; only the listener, if set, sees the log.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        listener?.onLog(priority, Date(), tag, message, t)
    }
}
