/*
 * Describes the host's platform, version and library, with an app value that can be changed.
 */
package com.xi.mediation.settings

interface AppSettings {
    val platform: String

    val version: String

    val lib: String

    var app: String
}
