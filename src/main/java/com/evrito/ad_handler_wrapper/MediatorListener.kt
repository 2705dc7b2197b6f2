/*
 * Forwards mediator lifecycle events to an IAdWrapperCallbackListener and writes a tagged log line
 * for each event. Listener calls are posted through UnityBridge, so they run later on the bridge's
 * thread. Warm-up reports init completion and then the snapshot string in one runnable. Show
 * failures report the format with placeholder network and placement ids, because this callback
 * carries neither.
 */
package com.evrito.ad_handler_wrapper

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot

class MediatorListener constructor(private var _adWrapperMessageHandler: IAdWrapperCallbackListener, private var _unityBridge : UnityBridge, private var _logger : Logger) : com.xi.mediation.mediator.MediatorListener
{
    // Sentinel ids that OnAdFailed receives in place of a real network and placement.
    private val notSpecifiedNetId = "#NOT_SPECIFIED_NETWORK_ID";
    private val notSpecifiedPlacementId = "#NOT_SPECIFIED_PLACEMENT_ID";

    override fun onWarmedUp(snapshot: Snapshot) {
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdInitCompleted();
            _adWrapperMessageHandler.OnSnapshotObtained(snapshot.toString());
        })
        // The log is written at once on the calling thread, before the posted runnable runs.
        log(LogMessageType.INFO, "onWarmedUp")
    }

    override fun onCooledDown() {
        log(LogMessageType.INFO, "onCooledDown")
    }

    override fun onError(ex: MediatorException) {
        log(LogMessageType.ERROR, "onError: ${ex.message}")
    }

    override fun onShowFail(format: AdFormat, ex: MediatorException) {
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdFailed(format.toString(), notSpecifiedNetId, notSpecifiedPlacementId, ex.toString());
        })
        log(LogMessageType.ERROR, "onShowFail: $format, Exception: ${ex.message}")
    }

    private fun log(type : LogMessageType, message: String){
        _logger.log(type, "[MediatorListener]: $message")
    }
}
