/*
 * Static logging facade. Before init is called, each message goes to Logcat under a fixed tag,
 * preceded by a not-initialised error. After init, messages go to the supplied handler, or are
 * dropped if init was given null.
 */
package com.evrito.deviceid.logging;

import android.util.Log;

public final class Logger {

    private Logger(){}

    private static final String TAG = "EvritoDeviceId";

    private static boolean isInitialised = false;

    private static ILogHandler logHandlerInstance;

    public static void init(ILogHandler logHandlerInstance) {
        Logger.logHandlerInstance = logHandlerInstance;
        isInitialised = true;
    }


    public static void logMessage(final String msg, final MessageType messageType) {
        if ( !isInitialised ) {
            Log.e(TAG, "Logger is not initialised" );
            Log.d(TAG, msg);
            return;
        }

        if ( Logger.logHandlerInstance == null ) {
            return;
        }

        Logger.logHandlerInstance.onLog(TAG, msg, messageType);

    }

}
