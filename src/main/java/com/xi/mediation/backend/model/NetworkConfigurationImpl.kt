/*
 * Holds a generic network configuration read from the JSON keys app_id, banner_ttl and
 * antispam_delay, and its getters scale both numeric values by 1000.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NetworkConfigurationImpl (
  @SerializedName("app_id") @Expose private val _appId: String,
  @SerializedName("banner_ttl") @Expose private val _banner_ttl: Long,
  @SerializedName("antispam_delay") @Expose private val _requestAdsTimeout: Long
) : NetworkConfiguration {
  override val id: String
    get() = _appId

  /**
   * For example, a banner_ttl of 60 gives a bannerTTL of 60000.
   */
  override val bannerTTL: Long
    get() = _banner_ttl * 1000L

  override val requestAdsTimeout: Long
    get() = _requestAdsTimeout * 1000L
}
