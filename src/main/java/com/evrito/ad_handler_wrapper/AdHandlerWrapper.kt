/*
 * Wraps the mediation module's AdModuleHandler for a host that gets callbacks through
 * IAdWrapperCallbackListener. The constructor builds one UnityBridge and one Logger and gives
 * them, with the same handler, to the banner, network and mediator helpers, so all of them report
 * through one channel. initialize must run before ads are shown: it fills the module settings,
 * registers the listeners and calls warmup, and deinit undoes this. Work on settings or views goes
 * to the activity's UI thread, while ready checks and show calls run on the caller's thread.
 */
package com.evrito.ad_handler_wrapper

import android.app.Activity
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.module.handler.AdModuleHandler

class AdHandlerWrapper {
    private var _adWrapperMessageHandler: IAdWrapperCallbackListener
    private var _unityBridge: UnityBridge
    private var _logger: Logger
    private var _context: Activity
    private var _bannerManipulator: BannerManipulator
    private var _networkListener: NetworkListener
    private var _mediatorListener: MediatorListener

    /**
     * Logger is built before the other helpers because each of them takes it.
     */
    constructor(_adWrapperMessageHandler: IAdWrapperCallbackListener, _context: Activity) {
        this._adWrapperMessageHandler = _adWrapperMessageHandler
        this._context = _context
        _unityBridge = UnityBridge()
        _logger = Logger(this._adWrapperMessageHandler, _unityBridge)
        _bannerManipulator = BannerManipulator(this._context, _logger)
        _networkListener = NetworkListener(this._adWrapperMessageHandler, _unityBridge, _logger)
        _mediatorListener = MediatorListener(this._adWrapperMessageHandler, _unityBridge, _logger)
    }

    /**
     * The settings block goes through Activity.runOnUiThread, so a call made off the UI thread
     * runs it later, and the "initialize" log can arrive before warmup. The banner container is
     * set here, so BannerManipulator must already exist, which the constructor ensures.
     */
    fun initialize(
        shortname: String,
        deviceId: String,
        userId: String,
        appsflyerId: String,
        isGDPRConsent: Boolean,
        mode: String
    ) {
        runOnUiThread {
            AdModuleHandler.settings.app = shortname
            AdModuleHandler.settings.enableIngaLogging = true
            AdModuleHandler.settings.enableConsoleLogging = true
            AdModuleHandler.settings.enableFileLogging = true
            AdModuleHandler.settings.appsflyerId = appsflyerId
            AdModuleHandler.settings.deviceId = deviceId
            AdModuleHandler.settings.userId = userId
            AdModuleHandler.settings.isGDPRConsent = isGDPRConsent
            AdModuleHandler.settings.container = _bannerManipulator.adContainer
            AdModuleHandler.listeners.networks.addListener(_networkListener)
            AdModuleHandler.listeners.mediator.addListener(_mediatorListener)
            AdModuleHandler.listeners.logs.addListener(_logger)
            AdModuleHandler.warmup(mode)
        }
        log(LogMessageType.INFO, "initialize")
    }

    /**
     * Removes the same listener instances that initialize added, then hides the banner and
     * detaches its container before cooldown. As in initialize, the block may run after this
     * method returns.
     */
    fun deinit() {
        runOnUiThread {
            AdModuleHandler.listeners.networks.removeListener(_networkListener)
            AdModuleHandler.listeners.mediator.removeListener(_mediatorListener)
            AdModuleHandler.listeners.logs.removeListener(_logger)
            _bannerManipulator.isBannerVisible = false
            AdModuleHandler.settings.container = null
            AdModuleHandler.cooldown()
        }
        log(LogMessageType.INFO, "deinit")
    }

    /**
     * Calls warmup directly on the caller's thread, not through runOnUiThread as initialize does.
     */
    fun switchMode(mode: String) {
        log(LogMessageType.INFO, "switchMode: $mode")
        AdModuleHandler.warmup(mode)
    }

    /**
     * When no interstitial is prepared, this only logs and returns, with no callback to the host.
     */
    fun showInterstitial() {
        log(LogMessageType.INFO, "showInterstitial")
        if(!isFullScreenAdReady(AdFormat.INTERSTITIAL))
            return
        AdModuleHandler.showAdvertisement(AdFormat.INTERSTITIAL)
    }

    fun showRewarded() {
        log(LogMessageType.INFO, "showRewarded")
        if(!isFullScreenAdReady(AdFormat.REWARDED))
            return
        AdModuleHandler.showAdvertisement(AdFormat.REWARDED)
    }

    /**
     * Maps 0 to INTERSTITIAL and 1 to REWARDED. Any other value, such as 2, becomes UNKNOWN, logs
     * a warning and yields false without asking the module.
     */
    fun isFullScreenAdReady(fsAdType: Int): Boolean {
        return isFullScreenAdReady(intToFullScreenAdType(fsAdType))
    }

    fun isFullScreenAdReady(fsAdType: AdFormat): Boolean {
        val ready = if (fsAdType == AdFormat.UNKNOWN) false else AdModuleHandler.isPreparedAdvertisement(fsAdType)
        log(LogMessageType.INFO, "isFullScreenAdReady $fsAdType: $ready")
        return ready
    }

    /**
     * Visibility and position are queued on the UI thread, and OnBannerCreated goes to the Unity
     * bridge without waiting for them.
     */
    fun createBanner(position: Int) {
        log(LogMessageType.INFO, "createBanner")
        setBannerVisible(true)
        setBannerPosition(position)
        _unityBridge.runOnUnityThread { _adWrapperMessageHandler.OnBannerCreated() }
    }

    fun setBannerPosition(position: Int) {
        log(LogMessageType.INFO, "setBannerPosition: $position")
        runOnUiThread { _bannerManipulator.setBannerPosition(position) }
    }

    fun setBannerVisible(isVisible: Boolean) {
        log(LogMessageType.INFO, "setBannerVisible $isVisible")
        runOnUiThread { _bannerManipulator.isBannerVisible = isVisible }
    }

    /**
     * These read the fields without switching threads; width and height are the fixed pixel sizes
     * BannerManipulator computed once.
     */
    fun getBannerVisible(): Boolean { return _bannerManipulator.isBannerVisible }
    fun getBannerWidth(): Int { return _bannerManipulator.bannerWidth }
    fun getBannerHeight(): Int { return _bannerManipulator.bannerHeight }

    private fun runOnUiThread(routine: Runnable) {
        _context.runOnUiThread(routine)
    }

    private fun log(type: LogMessageType, message: String) {
        _logger.log(type, "[AdHandlerWrapper]: $message")
    }

    private fun intToFullScreenAdType(i: Int): AdFormat {
        return when (i) {
            0 -> AdFormat.INTERSTITIAL
            1 -> AdFormat.REWARDED
            else -> {
                log(
                    LogMessageType.WARNING,
                    "Wrong int, should be from 0 to 1, return UNKNOWN type"
                )
                AdFormat.UNKNOWN
            }
        }
    }
}
