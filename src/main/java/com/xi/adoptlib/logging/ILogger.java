/*
 * Contract for a logger that can be switched on and off; ConsoleLogger implements it over the
 * Android log.
 */
package com.xi.adoptlib.logging;

public interface ILogger {
    public void LogMessage(String message, int logLevel);
    public void SetEnabled(boolean isEnabled);
}
