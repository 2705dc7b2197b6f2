/*
 * Holds an ad's read-only identity and status: names, format, current state and guid.
 */
package com.xi.mediation.advertisement

interface AdvertisementBase {
    val name: String
    val id: String
    val format: AdFormat
    val state: AdState
    val guid: String
}
