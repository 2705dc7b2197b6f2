/*
 * Posts runnables to the looper of the thread that constructed it.
 */
package com.evrito.ad_handler_wrapper

import android.os.Handler

class UnityBridge {

    private val _unityMainThreadHandler = Handler();

    fun runOnUnityThread(action: Runnable){
        _unityMainThreadHandler.post(action);
    }
}
