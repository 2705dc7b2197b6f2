/*
 * Holds a placement's configuration, read from JSON "placement_id" and exposed as the
 * Configuration id.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdvertisementConfiguration(@SerializedName("placement_id") @Expose private val placementId: String) :
  Configuration {
  override val id: String
    get() = placementId
}
