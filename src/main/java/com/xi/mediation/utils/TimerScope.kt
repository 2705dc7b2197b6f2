/*
 * Holds a one-way cancellation flag that only cancel() can set.
 */
package com.xi.mediation.utils

class TimerScope {
    var isCanceled = false
        private set

    fun cancel() {
        isCanceled = true
    }
}
