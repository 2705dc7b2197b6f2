/*
 * Extends an ad's identity data with a banner lifetime value, bannerTtl.
 */
package com.xi.mediation.advertisement

interface AdvertisementBannerBase : AdvertisementBase {
    val bannerTtl: Long
}
