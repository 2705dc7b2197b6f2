/*
 * Starts the Smaato SDK for the mediation layer. doInit builds a fixed SDK Config, writes three
 * consent values into a SmaatoSettingStoreImpl according to the isGDPRConsent flag, and then
 * initializes the SDK with the application context and the network's configuration id.
 */
package com.xi.mediation.adapters

import android.app.Application
import android.content.Context
import com.smaato.sdk.core.AdContentRating
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.gdpr.SubjectToGdpr
import com.smaato.sdk.core.log.LogLevel
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException
import com.xi.mediation.store.SmaatoSettingStoreImpl

class SmaatoAdapter(
        context: Context,
        adFactory: AdvertisementFactory<out Advertisement>,
        settings: NetworkSettings,
        isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    /**
     * Built lazily, so the store is created only when doInit first reaches it.
     */
    private val settingsSmaato: SmaatoSettingStoreImpl by lazy {
        SmaatoSettingStoreImpl(context)
    }

    override val sdkVersion: String = "21.3.1"

    override suspend fun doInit() {
        // Debug logging, allowing non-HTTPS traffic and an undefined content rating are fixed
        // values that do not depend on the network settings.
        val config = Config.builder()
                .setLogLevel(LogLevel.DEBUG)
                .setHttpsOnly(false)
                .setAdContentRating(AdContentRating.MAX_AD_CONTENT_RATING_UNDEFINED)
                .build()
        // Both branches write the same three settings, so the store always ends up with a full set
        // of values for the current consent flag.
        if (isGDPRConsent) {
            settingsSmaato.apply {
                setCmpPresentValue(true)
                setSubjectToGdpr(SubjectToGdpr.CMP_GDPR_DISABLED)
                setUSAConsentString("1NYY")
            }
        } else {
            settingsSmaato.apply {
                setCmpPresentValue(false)
                setSubjectToGdpr(SubjectToGdpr.CMP_GDPR_ENABLED)
                setUSAConsentString("1")
            }
        }
        // The SDK needs an Application; any other Context, such as an Activity, makes init fail
        // with AdapterInitException before the SDK is called.
        SmaatoSdk.init(context as? Application
                ?: throw AdapterInitException("error cast context to Application for init Smaato SDK"),
                config, settings.configuration.id)
    }

    /**
     * Names the SDK entry class this adapter calls.
     */
    override fun sdkRequiredClassList(): List<String> {
        return listOf("com.smaato.sdk.core.SmaatoSdk")
    }
}
