/*
 * Adds project, environment and user and device identity values to the app settings; only the last
 * five can be written.
 */
package com.xi.mediation.settings

interface IngaSettings : AppSettings {
    val projectName: String?
    val environment: String?

    var userId: String
    var deviceId: String
    var appsflyerId: String
    var testUser: Boolean
    var installTime: Long
}
