package com.xi.mediation.adapters.core

import com.xi.mediation.backend.model.NetworkSettings
import org.kodein.di.DKodein
import org.kodein.di.erased.M
import org.kodein.di.erased.instanceOrNull
import timber.log.Timber

class AdapterFactoryImpl(private val injector: DKodein) : AdapterFactory<Adapter?> {

    init {
        Timber.d("init")
    }

    /**
     * Returns null when nothing is bound under that name, so unknown networks yield no adapter.
     */
    override fun create(settings: NetworkSettings, isGDPRConsent: Boolean): Adapter? {
        // Adapters are bound under the lower-cased network name and take (settings, consent) as argument
        val adapter: Adapter? = injector.instanceOrNull(settings.name.toLowerCase(), M(settings, isGDPRConsent))
        return adapter
    }
}
