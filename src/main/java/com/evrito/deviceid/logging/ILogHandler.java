package com.evrito.deviceid.logging;

/**
 * Receives the device-id library's log messages; Unity hands it in to Logger.init.
 */
public interface ILogHandler {
    void onLog(String tag, String message, MessageType messageType);
}
