/*
 * Settings for console and file logging, plus an optional log listener.
 */
package com.xi.mediation.logger

interface LoggerManager {
    var enableConsoleLogging: Boolean
    var enableFileLogging: Boolean
    var logLevel: Int
    var logSize: Int
    var listener: LogsListener?
}
