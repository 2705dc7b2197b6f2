/*
 * Initializes the AdColony SDK on the Default dispatcher. It passes the app id and the zone ids of
 * every configured advertisement, and GDPR consent is taken from the flag given to the
 * constructor. sdkRequiredClassList names the AdColony class this adapter declares as required.
 */
package com.xi.mediation.adapters

import android.app.Application
import android.content.Context

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdColonyAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion = "4.1.4"

    override suspend fun doInit() {
        withContext(Dispatchers.Default) {
            // configure needs an Application, so any other Context makes init fail with
            // AdapterInitException instead of continuing.
            val application = context as? Application
                ?: throw AdapterInitException("error cast context to Application for init AdColony SDK")
            // Consent drives both options: true gives consent string "1" with GDPR required, false
            // gives "0" with GDPR not required.
            val appOptions = AdColonyAppOptions()
                .setGDPRConsentString(if (isGDPRConsent) "1" else "0")
                .setGDPRRequired(isGDPRConsent)
            // There is one zone id per configured advertisement, in list order; an empty list
            // configures the SDK with no zones.
            val zoneIDs = settings.advertisements.map { it.configuration.id }.toTypedArray()
            AdColony.configure(application, appOptions, settings.configuration.id, *zoneIDs)
        }
    }

    override fun sdkRequiredClassList(): List<String> {
        return listOf("com.adcolony.sdk.AdColony")
    }
}
