// Plain stand-in for the Smaato SDK's log level: not the real SDK.
package com.smaato.sdk.core.log;

public enum LogLevel { DEBUG }
