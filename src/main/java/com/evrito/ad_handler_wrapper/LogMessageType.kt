/*
 * Severity levels that Logger sends as 0, 1 and 2, in this order.
 */
package com.evrito.ad_handler_wrapper

enum class LogMessageType {
    INFO,
    WARNING,
    ERROR
}
