/*
 * Picks a backend URL by the environment name in the settings; an empty map fails construction.
 */
package com.xi.mediation.analytics.inga

import com.xi.mediation.backend.EndpointsManager
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.settings.IngaSettings
import timber.log.Timber

class IngaEndpointManagerImpl(private val settings: IngaSettings, private val urls: Map<String, String>) : EndpointsManager {

    init {
        Timber.d("init")
        if (urls.isEmpty()) throw MediatorException("Endpoint list id empty")
    }

    /**
     * Initialised after the init block, so only once the empty-map check passes; it then stays
     * fixed.
     */
    private val next: String = getCurrent()

    override fun getCurrent(): String {
        val environment = settings.environment
        val default = ""
        // A null or unmatched environment falls back to the default.
        return if (environment == null) default else urls[environment] ?: default
    }

    override fun getNext() = next
}
