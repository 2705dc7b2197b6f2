/*
 * Read-only adapter data: name, SDK version, banner TTL, request timeout, advertisement settings
 * and GDPR consent flag.
 */
package com.xi.mediation.adapters.core

import com.xi.mediation.backend.model.AdvertisementSettings

interface AdapterBase {
    val name: String
    val sdkVersion: String
    val bannerTtl: Long
    val advertisementsSettings: List<AdvertisementSettings>
    val requestAdsTimeout: Long
    val isGDPRConsent: Boolean
}
