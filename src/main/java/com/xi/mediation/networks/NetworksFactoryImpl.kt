/*
 * Turns network settings into a NetworkImpl by asking the adapter factory for an adapter and
 * wrapping it; when the factory returns null, it logs a warning with the network id and returns
 * null.
 */
package com.xi.mediation.networks

import com.xi.mediation.adapters.core.AdapterFactory
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.backend.model.NetworkSettings
import timber.log.Timber

internal class NetworksFactoryImpl(
    adapterImplFactory: AdapterFactory<out AdapterImpl>
) : NetworksFactory {
    /**
     * Treats the out-projected factory as invariant; the cast is unchecked because generic types
     * are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private val adapterImplFactory =  adapterImplFactory as AdapterFactory<AdapterImpl>

    init {
        Timber.d("init")
    }

    override fun create(
        networkSettings: NetworkSettings,
        isGDPRConsent: Boolean
    ): NetworkImpl? {
        val adImpl = adapterImplFactory.create(networkSettings, isGDPRConsent)
        return if (adImpl != null) {
            NetworkImpl(adImpl)
        } else {
            // A null result goes back to the caller, so callers must handle a network that has no
            // adapter.
            Timber.w("no found SDK Adapter for network id: ${networkSettings.id}")
            null
        }
    }
}
