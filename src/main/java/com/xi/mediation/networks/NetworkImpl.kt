/*
 * Wraps one Adapter and presents it as a Network by passing each call straight through, adding
 * only a debug log when an instance is built. Creation, listener registration, init and free all
 * reach the adapter unchanged, so any order those calls need is the adapter's own rule.
 */
package com.xi.mediation.networks

import com.xi.mediation.adapters.core.Adapter
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementListener
import com.xi.mediation.backend.model.AdvertisementSettings
import timber.log.Timber

internal class NetworkImpl(private val adapter: Adapter) : Network {

    init {
        Timber.d("init")
    }

    /**
     * These six values are copied from the adapter once, when this object is built; for the
     * settings list that is the list reference, not its contents. The functions below call the
     * adapter on every use instead.
     */
    override val name: String = adapter.name
    override val sdkVersion: String = adapter.sdkVersion

    override val bannerTtl: Long = adapter.bannerTtl
    override val isGDPRConsent: Boolean = adapter.isGDPRConsent
    override val requestAdsTimeout: Long = adapter.requestAdsTimeout

    override val advertisementsSettings: List<AdvertisementSettings> = adapter.advertisementsSettings

    override suspend fun init() = adapter.init()

    override fun free() = adapter.free()

    override fun createAdvertisement(guid: String, streamFormat: AdFormat): Advertisement? {
        return adapter.createAdvertisement(guid, streamFormat)
    }

    override fun addListener(listener: AdvertisementListener) = adapter.addListener(listener)

    override fun removeListener(listener: AdvertisementListener) = adapter.removeListener(listener)
}
