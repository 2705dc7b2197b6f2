/*
 * Callbacks the wrapper delivers to its host. Ad events carry format, network id and placement id
 * as strings, and OnLog's priority is 0, 1 or 2. The shown code sends OnBannerCreated and OnLog
 * through UnityBridge.runOnUnityThread.
 */
package com.evrito.ad_handler_wrapper

interface IAdWrapperCallbackListener {
    fun OnSnapshotObtained(snapshotInfo: String)

    fun OnAdInitCompleted()

    fun OnBannerCreated()

    fun OnAdLoaded(adFormat: String, netId: String, placementId: String)

    fun OnAdShown(adFormat: String, netId: String, placementId: String)

    fun OnAdFailed(adFormat: String, netId: String, placementId: String, message: String)

    fun OnAdClosed(adFormat: String, netId: String, placementId: String)

    fun OnBannerAttached(netId: String, placementId: String)

    fun OnRewardedReceivedReward(netId: String, placementId: String)

    fun OnRewardedSkipped(netId: String, placementId: String)

    fun OnLog(priority: Int, tag: String?, message: String)
}
