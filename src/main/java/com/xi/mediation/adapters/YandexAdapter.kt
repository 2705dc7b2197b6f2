/*
 * Connects Yandex Mobile Ads to the adapter base class. Initialization only passes the GDPR
 * consent flag to the SDK. The class list names the banner, interstitial and rewarded ad classes.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.yandex.mobile.ads.MobileAds

class YandexAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean,
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "2.113"

    override suspend fun doInit() {
        // There is no SDK init call and no timeout here, so doInit returns as soon as consent is
        // set.
        MobileAds.setUserConsent(isGDPRConsent)
    }

    override fun sdkRequiredClassList(): List<String> {
        return listOf(
            "com.yandex.mobile.ads.AdView",
            "com.yandex.mobile.ads.InterstitialAd",
            "com.yandex.mobile.ads.rewarded.RewardedAd",
        )
    }
}
