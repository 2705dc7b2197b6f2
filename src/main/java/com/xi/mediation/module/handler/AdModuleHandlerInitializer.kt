/*
 * Passes the Application from ProviderInitializer to AdModuleHandler.initialize, creating the
 * module the handler delegates to.
 */
package com.xi.mediation.module.handler

import android.app.Application
import com.github.florent37.application.provider.ProviderInitializer

class AdModuleHandlerInitializer : ProviderInitializer() {

    override fun initialize(): (Application) -> Unit = { AdModuleHandler.initialize(it) }

}
