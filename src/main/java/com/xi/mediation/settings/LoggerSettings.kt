/*
 * Holds a log level and a log size, both read-only, plus switches for file, console and Inga
 * logging.
 */
package com.xi.mediation.settings

interface LoggerSettings {
    val logLevel: Int
    val logSize: Int

    var enableFileLogging: Boolean
    var enableConsoleLogging: Boolean
    var enableIngaLogging: Boolean
}
