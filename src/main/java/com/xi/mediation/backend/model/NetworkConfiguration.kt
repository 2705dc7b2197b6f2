/*
 * Configuration for an ad network that adds banner lifetime and request timeout values.
 */
package com.xi.mediation.backend.model

interface NetworkConfiguration : Configuration {
  val bannerTTL: Long
  val requestAdsTimeout: Long
}
