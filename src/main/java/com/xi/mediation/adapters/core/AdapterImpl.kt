/*
 * Base for network adapters that takes its name, banner TTL, request timeout and advertisement
 * settings from NetworkSettings. createAdvertisement looks up the settings for a GUID and hands
 * them, with this adapter and the format, to the advertisement factory. Subclasses list the SDK
 * class names they require and implement doInit; init checks those classes before it calls doInit.
 */
package com.xi.mediation.adapters.core

import android.content.Context
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.advertisement.AdvertisementListener
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.exceptions.SdkNoLoadedException
import com.xi.mediation.utils.isClassLoaded
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

abstract class AdapterImpl(
    val context: Context,
    advertisementFactory: AdvertisementFactory<out Advertisement>,
    val settings: NetworkSettings,
    override val isGDPRConsent: Boolean
) : Adapter {

    /**
     * Holds at most one listener; addListener replaces it, and removeListener clears it whatever
     * argument is passed.
     */
    private var advertisementListener: AdvertisementListener? = null
    private val advertisementFactory: AdvertisementFactory<Advertisement> =
            advertisementFactory as AdvertisementFactory<Advertisement>
    override val name: String = settings.name
    override val bannerTtl: Long = settings.configuration.bannerTTL
    override val requestAdsTimeout: Long = settings.configuration.requestAdsTimeout
    override val advertisementsSettings: List<AdvertisementSettings> = settings.advertisements

    override fun free() = Timber.d("free network adapter ${settings.name}")

    override fun createAdvertisement(guid: String, streamFormat: AdFormat): Advertisement? {
        // Picks the first settings entry whose guid matches, so with duplicate GUIDs the later
        // entries are never used.
        val advertisementSettings = settings.advertisements.firstOrNull { it.guid == guid }
        if (advertisementSettings != null) {
            Timber.d("create advertisement entity for adapter ${this@AdapterImpl.name.toUpperCase()} format ${advertisementSettings.format}  GUID $guid")
            // The current listener is attached only here, so advertisements created before
            // addListener do not get it.
            val advertisement = advertisementFactory.create(this, advertisementSettings, streamFormat)?.also {
                advertisementListener?.let { listener -> it.addListener(listener) }
            } ?: run {
                Timber.e("create advertisement failed for adapter ${name.toUpperCase()}, format ${advertisementSettings.format} and GUID $guid")
                null
            }
            if (advertisement != null) {
                return advertisement
            }
        }
        // Reached when no settings match the GUID or when the factory returned null; either way
        // the caller gets null.
        Timber.w("advertisement settings for adapter ${name.toUpperCase()} and GUID $guid didn't find")
        return null
    }

    private fun checkSDKLib() {
        Timber.d("check if SDK [${this::class.java.simpleName}] loaded")

        // Throws SdkNoLoadedException on the first required class name that fails isClassLoaded;
        // an empty list passes.
        sdkRequiredClassList().forEach {
            if (!isClassLoaded(it)) {
                throw SdkNoLoadedException()
            }
        }
    }

    protected abstract fun sdkRequiredClassList(): List<String>

    override fun addListener(listener: AdvertisementListener) {
        advertisementListener = listener
    }

    override fun removeListener(listener: AdvertisementListener) {
        advertisementListener = null
    }

    protected abstract suspend fun doInit()

    /**
     * Runs on the main dispatcher. checkSDKLib comes first, so a missing SDK throws before doInit
     * starts. Both steps are timed in milliseconds for the logs.
     */
    override suspend fun init() = withContext(Dispatchers.Main) {
        Timber.d("INIT [${this@AdapterImpl::class.java.simpleName}] adapter")
        Timber.d("isGDPRConsent $isGDPRConsent")
        Timber.d("requestAdsTimeout $requestAdsTimeout")

        var start = System.currentTimeMillis()
        checkSDKLib()
        val checkTime = System.currentTimeMillis() - start
        Timber.d("adapter [${name}] checkSDKLib time $checkTime")

        start = System.currentTimeMillis()
        doInit()
        val doInitTime = System.currentTimeMillis() - start
        Timber.d("adapter [${name}] doInit time $doInitTime")
    }
}
