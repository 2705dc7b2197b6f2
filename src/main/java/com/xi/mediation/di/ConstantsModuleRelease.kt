/*
 * Binds four settings endpoint URLs under the "settings_endpoints" constant tag, in the module
 * named "common".
 */
package com.xi.mediation.di

import org.kodein.di.Kodein
import org.kodein.di.erased.with

val constantsModuleRelease = Kodein.Module("common") {
    constant("settings_endpoints") with listOf(
            "https://optimizer.mediation.example",
            "https://optimizer1.mediation.example",
            "https://optimizer2.mediation.example",
            "https://optimizer3.mediation.example"
    )
}
