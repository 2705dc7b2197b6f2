/*
 * Holds a Chartboost network configuration, read from the same keys as the generic one plus an
 * "app_signature" value.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChartboostNetworkConfigurationImpl(
  @SerializedName("app_id") @Expose private val _appId: String,
  @SerializedName("banner_ttl") @Expose private val _banner_ttl: Long,
  @SerializedName("antispam_delay") @Expose private val _requestAdsTimeout: Long,
  @SerializedName("app_signature") @Expose val signature: String
) : NetworkConfiguration {
  override val id: String
    get() = _appId

  /**
   * Scales the raw JSON value by 1000, so a banner_ttl of 30 gives 30000.
   */
  override val bannerTTL: Long
    get() = _banner_ttl * 1000L

  /**
   * antispam_delay is scaled the same way, so 5 becomes 5000.
   */
  override val requestAdsTimeout: Long
    get() = _requestAdsTimeout * 1000
}
