/*
 * Binds a one-entry settings endpoint list under the same module name and tag as the release
 * module.
 */
package com.xi.mediation.di

import org.kodein.di.Kodein
import org.kodein.di.erased.with

val constantsModuleDebug = Kodein.Module("common") {
    constant("settings_endpoints") with listOf(
            "https://optimizer.mediation.example"
    )
}
