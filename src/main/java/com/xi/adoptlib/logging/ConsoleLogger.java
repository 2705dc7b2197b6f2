/*
 * Writes messages to the Android log under the shared wrapper tag, choosing the level from the
 * message type, and can be switched off at runtime.
 */
package com.xi.adoptlib.logging;

import android.util.Log;

import com.xi.adoptlib.consts.AdOptConsts;
import com.xi.adoptlib.consts.MessageType;

public class ConsoleLogger implements ILogger {
    /**
     * Starts enabled, so messages logged before SetEnabled is first called are written.
     */
    private boolean _isLogEnabled = true;

    @Override
    public void LogMessage(String message, int logLevel) {
        if (!_isLogEnabled)
            return;

        switch (logLevel) {
            case MessageType.I:{
                Log.i(AdOptConsts.TAG, message);
            }
            break;
            case MessageType.W: {
                Log.w(AdOptConsts.TAG, message);
            }
            break;
            // Errors and any unrecognised level, such as 7, fall through to Log.e.
            case MessageType.E:
            default: {
                Log.e(AdOptConsts.TAG, message);
            }
            break;
        }
    }

    @Override
    public void SetEnabled(boolean isEnabled) {
        _isLogEnabled = isEnabled;
    }
}
