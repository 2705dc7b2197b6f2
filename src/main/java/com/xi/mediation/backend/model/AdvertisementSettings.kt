/*
 * Describes one ad placement: its guid, its ad format read from the JSON "type" key, and its
 * configuration.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.xi.mediation.advertisement.AdFormat

data class AdvertisementSettings(
  @Expose val guid: String,
  @Expose @SerializedName("type") val format: AdFormat,
  @Expose val configuration: AdvertisementConfiguration
)
