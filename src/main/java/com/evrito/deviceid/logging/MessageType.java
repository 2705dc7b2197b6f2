/*
 * The two levels a log message carries to ILogHandler.onLog.
 */
package com.evrito.deviceid.logging;

public enum MessageType {
    I,
    E
}
