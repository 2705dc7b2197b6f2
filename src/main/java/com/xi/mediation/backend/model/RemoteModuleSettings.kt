/*
 * Gson root of the remote settings, exposing its network and mediation lists through
 * WaterfallSettings.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RemoteModuleSettings(
    @Expose @SerializedName("networks") val _networks: List<NetworkSettings>,
    @Expose @SerializedName("mediation") val _mediation: List<MediationSettings>,
    @Expose val settings: Settings
) : WaterfallSettings {
    override val networks: List<NetworkSettings>
        get() = _networks
    override val mediation: List<MediationSettings>
        get() = _mediation
}
