/*
 * Relays per-advertisement network events to an IAdWrapperCallbackListener, posting each listener
 * call through UnityBridge, and logs every event with its format, name and id. Load, open, close
 * and error events reach the listener for any format. Reward and skip events reach it only for
 * REWARDED ads. Banner attachment passes the name and id. Click, start, stop and state-change
 * events are only logged. Logging happens on the calling thread, while listener calls run later on
 * the bridge's thread.
 */
package com.evrito.ad_handler_wrapper

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementBannerBase
import com.xi.mediation.advertisement.AdvertisementBase
import com.xi.mediation.advertisement.Banner
import com.xi.mediation.exceptions.AdvertisementException

class NetworkListener constructor(
    private var _adWrapperMessageHandler: IAdWrapperCallbackListener,
    private var _unityBridge : UnityBridge,
    private var _logger : Logger
) : com.xi.mediation.networks.NetworkListener {

    override fun onAdBanner(advertise: AdvertisementBannerBase, banner: Banner) {
        // Banners report only the name and id, without a format.
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnBannerAttached(advertise.name, advertise.id);
        })
        log(LogMessageType.INFO, "onAdBanner: ${advertise.name} | ${advertise.id}")
    }

    override fun onAdClicked(advertise: AdvertisementBase) {
        log(LogMessageType.INFO, "onAdClicked: ${advertise.name} | ${advertise.id}")
    }

    override fun onAdClose(advertise: AdvertisementBase) {
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdClosed(advertise.format.toString(), advertise.name, advertise.id);
        })
        logAdEvent(LogMessageType.INFO, advertise, "onAdClose")
    }

    override fun onAdError(advertise: AdvertisementBase, error: AdvertisementException) {
        // The listener receives error.toString(), while the log line uses only error.message.
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdFailed(advertise.format.toString(), advertise.name, advertise.id, error.toString());
        })

        logAdEvent(LogMessageType.ERROR, advertise, "onAdError ${error.message}")
    }

    override fun onAdLoaded(advertise: AdvertisementBase) {
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdLoaded(advertise.format.toString(), advertise.name, advertise.id);
        })
        logAdEvent(LogMessageType.INFO, advertise, "onAdLoaded")
    }

    override fun onAdOpen(advertise: AdvertisementBase) {
        _unityBridge.runOnUnityThread(Runnable {
            _adWrapperMessageHandler.OnAdShown(advertise.format.toString(), advertise.name, advertise.id)
        })
        logAdEvent(LogMessageType.INFO, advertise, "onAdOpen")
    }

    override fun onAdRewarded(advertise: AdvertisementBase) {
        // Other formats that fire this callback are only logged, so the listener never gets a
        // reward for them.
        if(advertise.format == AdFormat.REWARDED)
        {
            _unityBridge.runOnUnityThread(Runnable {
                _adWrapperMessageHandler.OnRewardedReceivedReward(advertise.name, advertise.id)
            })
        }

        logAdEvent(LogMessageType.INFO, advertise, "onAdRewarded")
    }

    override fun onAdSkip(advertise: AdvertisementBase) {
        // Same filter as onAdRewarded: skips of other formats produce only a log line.
        if(advertise.format == AdFormat.REWARDED)
        {
            _unityBridge.runOnUnityThread(Runnable {
                _adWrapperMessageHandler.OnRewardedSkipped(advertise.name, advertise.id)
            })
        }
        logAdEvent(LogMessageType.INFO, advertise, "onAdSkip")
    }

    override fun onAdStart(advertise: AdvertisementBase) {
        logAdEvent(LogMessageType.INFO, advertise, "onAdStart")
    }

    override fun onAdStateChange(advertise: AdvertisementBase) {
        // The state is read at logging time, on the calling thread.
        logAdEvent(LogMessageType.INFO, advertise, "onAdStateChange. State: ${advertise.state}")
    }

    override fun onAdStop(advertise: AdvertisementBase) {
        logAdEvent(LogMessageType.INFO, advertise, "onAdStop")
    }

    /**
     * Builds "<action>: <format> <name> <id>", and log then prefixes the class tag.
     */
    private fun logAdEvent(type : LogMessageType, advertise: AdvertisementBase, action : String){
        log(type, "$action: ${advertise.format} ${advertise.name} ${advertise.id}")
    }

    private fun log(type : LogMessageType, message: String){
        // Every line is tagged so it can be told apart from MediatorListener output in the shared
        // logger.
        _logger.log(type, "[NetworkListener]: $message")
    }
}
