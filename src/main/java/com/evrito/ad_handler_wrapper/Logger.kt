/*
 * Turns both the mediation module's log events and the wrapper's own messages into OnLog callbacks
 * to the host, sent through UnityBridge. Severities become 0, 1 or 2 through LogMessgaeTypeToInt.
 */
package com.evrito.ad_handler_wrapper

import android.util.Log
import com.xi.mediation.logger.LogsListener
import java.util.Date

class Logger : LogsListener {

    private var _adWrapperMessageHandler: IAdWrapperCallbackListener
    private var _unityBridge: UnityBridge
    private val _tag = "AdHandlerWrapper"

    constructor(_adWrapperMessageHandler: IAdWrapperCallbackListener, _unityBridge: UnityBridge) {
        this._adWrapperMessageHandler = _adWrapperMessageHandler
        this._unityBridge = _unityBridge
    }

    /**
     * Android priorities below WARN (for example DEBUG = 3) map to 0, WARN maps to 1, and ERROR or
     * ASSERT map to 2. The time argument is dropped. A null tag shows as the text "null". The
     * throwable's text follows the message after a space, which leaves a trailing space when there
     * is no throwable.
     */
    override fun onLog(priority: Int, time: Date, tag: String?, message: String, t: Throwable?) {
        val wrapperPriority = when {
            priority < Log.WARN -> LogMessgaeTypeToInt(
                LogMessageType.INFO
            )
            priority == Log.WARN -> LogMessgaeTypeToInt(
                LogMessageType.WARNING
            )
            priority > Log.WARN -> LogMessgaeTypeToInt(
                LogMessageType.ERROR
            )
            else -> LogMessgaeTypeToInt(
                LogMessageType.INFO
            )
        }
        _unityBridge.runOnUnityThread {
            _adWrapperMessageHandler.OnLog(
                wrapperPriority,
                "AdModuleHandler $tag",
                "$message ${t?.toString() ?: ""}",
            )
        }
    }

    /**
     * Uses the fixed tag "AdHandlerWrapper"; each caller's message prefix names the component.
     */
    fun log(type: LogMessageType, message: String) {
        _unityBridge.runOnUnityThread {
            _adWrapperMessageHandler.OnLog(
                LogMessgaeTypeToInt(
                    type
                ), _tag, message
            )
        }
    }

    fun LogMessgaeTypeToInt(type: LogMessageType): Int {
        return when (type) {
            LogMessageType.INFO -> 0
            LogMessageType.WARNING -> 1
            LogMessageType.ERROR -> 2
        }
    }
}
