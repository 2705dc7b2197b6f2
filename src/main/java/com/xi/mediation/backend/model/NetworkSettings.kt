/*
 * Gson model of one ad network, whose JSON "placements" array is read into advertisements.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NetworkSettings(
    @Expose val id: Int,
    @Expose val name: String,
    @Expose val configuration: NetworkConfiguration,
    @Expose @SerializedName("placements") val advertisements: List<AdvertisementSettings>
)
