/*
 * Read-only view of the network and mediation lists, which RemoteModuleSettings implements.
 */
package com.xi.mediation.backend.model

interface WaterfallSettings {
    val networks: List<NetworkSettings>
    val mediation: List<MediationSettings>
}
