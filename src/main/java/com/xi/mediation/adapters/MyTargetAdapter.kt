/*
 * Sets up the MyTarget network on the AdapterImpl base; its single init step passes the GDPR
 * consent flag to MyTargetPrivacy on the main thread. Unlike the other adapters it passes no id
 * from settings, and sdkRequiredClassList names the banner view and interstitial classes.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.my.target.common.MyTargetPrivacy
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyTargetAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "5.5.6"

    override fun sdkRequiredClassList(): List<String>  = listOf("com.my.target.ads.MyTargetView", "com.my.target.ads.InterstitialAd")

    override suspend fun doInit() {
        withContext(Dispatchers.Main) {
            MyTargetPrivacy.setUserConsent(isGDPRConsent)
        }
    }

}
