/*
 * Initializes the IronSource SDK on the main thread for interstitial, rewarded video and banner ad
 * units. Init needs the current activity from ActivityProvider and fails with AdapterInitException
 * when there is none. After init it passes the GDPR consent flag to the SDK and turns off adapter
 * debug logging.
 */
package com.xi.mediation.adapters

import android.content.Context
import com.github.florent37.application.provider.ActivityProvider
import com.ironsource.mediationsdk.IronSource
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.AdapterInitException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IronsourceAdapter(
    context: Context,
    adFactory: AdvertisementFactory<out Advertisement>,
    settings: NetworkSettings,
    isGDPRConsent: Boolean
) : AdapterImpl(context, adFactory, settings, isGDPRConsent) {

    override val sdkVersion: String = "6.16.1"

    override fun sdkRequiredClassList(): List<String>  = listOf("com.ironsource.mediationsdk.IronSource")

    override suspend fun doInit() {
        withContext(Dispatchers.Main) {
            // init is invoked on the main thread
            val activity = ActivityProvider.getCurrentActivity() ?: throw AdapterInitException("current activity is null")
            // The id from settings.configuration is passed to IronSource.init, and only these
            // three ad units are listed for it.
            IronSource.init(activity, settings.configuration.id, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER)

            IronSource.setConsent(isGDPRConsent)

            IronSource.setAdaptersDebug(false)
        }
    }

}
