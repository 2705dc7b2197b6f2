/*
 * Combines the full advertisement contract with the banner time-to-live property.
 */
package com.xi.mediation.advertisement

interface AdvertisementBanner: Advertisement, AdvertisementBannerBase
