/*
 * Holds the mediation order for one ad format, read from the JSON "type" key, as a list of stream
 * entries.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.xi.mediation.advertisement.AdFormat

data class MediationSettings(
  @Expose @SerializedName("type") val format: AdFormat,
  @Expose val stream: List<MediationEntity>
)
