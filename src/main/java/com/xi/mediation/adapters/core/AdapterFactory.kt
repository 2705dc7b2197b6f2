/*
 * Builds a T from network settings; GDPR consent defaults to true when not given.
 */
package com.xi.mediation.adapters.core

import com.xi.mediation.backend.model.NetworkSettings

interface AdapterFactory<T> {
    fun create(settings: NetworkSettings, isGDPRConsent: Boolean = true): T
}
