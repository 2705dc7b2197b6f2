/*
 * Holds the process-wide AdModule. initialize builds an AdModuleImpl from the Application, and
 * each overridden member then forwards to it. Until initialize has run, each forwarding member
 * throws IllegalStateException through moduleNoInitialized, so initialization must happen before
 * any use.
 */
package com.xi.mediation.module.handler

import android.app.Application
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.module.AdModule
import com.xi.mediation.module.AdModuleImpl
import com.xi.mediation.module.listeners.ModuleListeners
import com.xi.mediation.settings.ModuleSettings

object AdModuleHandler : AdModule {

    /**
     * Null until initialize runs. A second initialize call replaces it with a new AdModuleImpl, so
     * listeners and settings held by the earlier instance are no longer reached through this
     * object.
     */
    private var module: AdModule? = null

    private lateinit var application: Application

    internal fun initialize(application: Application) {
        this.application = application
        this.module = AdModuleImpl(application)
    }

    override val listeners: ModuleListeners
        get() = module?.listeners ?: moduleNoInitialized()

    override val settings: ModuleSettings
        get() = module?.settings ?: moduleNoInitialized()

    override fun warmup(mode: String) {
        // warmup returns Unit, which is non-null, so the elvis branch fires only when module is
        // null.
        module?.warmup(mode) ?: moduleNoInitialized()
    }

    override fun cooldown() {
        module?.cooldown() ?: moduleNoInitialized()
    }

    override fun showAdvertisement(format: AdFormat) {
        module?.showAdvertisement(format) ?: moduleNoInitialized()
    }

    override fun isPreparedAdvertisement(format: AdFormat) =
        module?.isPreparedAdvertisement(format) ?: moduleNoInitialized()

    override fun isSupportedAdvertisement(format: AdFormat) =
        module?.isSupportedAdvertisement(format) ?: moduleNoInitialized()

    /**
     * Declared as Nothing so it can sit on the right of ?: for any result type, such as Boolean
     * for isPreparedAdvertisement.
     */
    private fun moduleNoInitialized(): Nothing {
        throw IllegalStateException("AdModuleHandler is not initialized properly")
    }

    private fun requiredParameterNoSet(paramName: String): Nothing {
        throw IllegalArgumentException("required parameter '$paramName' doesn't set in configuration")
    }
}
