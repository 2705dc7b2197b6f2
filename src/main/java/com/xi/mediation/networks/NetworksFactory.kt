/*
 * Builds a Network from backend network settings and a consent flag, or returns null.
 */
package com.xi.mediation.networks

import com.xi.mediation.backend.model.NetworkSettings

interface NetworksFactory {
    fun create(networkSettings: NetworkSettings, isGDPRConsent: Boolean): Network?
}
