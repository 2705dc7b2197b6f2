/*
 * Wires the advertisement module together: a lazily built Kodein container supplies the mediator,
 * worker factory, logger, analytics, listeners and settings, and the constructor connects them. On
 * construction it initializes WorkManager with the injected worker factory, registers itself as
 * the settings change listener, and routes mediator and network events to the shared listener hub
 * and a banner flipper. warmup must be called before use: it pushes the current settings into the
 * logger, analytics and banner flipper, schedules the sync jobs and then warms up the mediator. Ad
 * calls are forwarded to the mediator unchanged, and later settings changes arrive through the
 * change callbacks.
 */
package com.xi.mediation.module

import android.app.Application

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerFactory

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.di.adapterModule
import com.xi.mediation.di.advertisementModule
import com.xi.mediation.di.backendModule
import com.xi.mediation.di.commonStoreModule
import com.xi.mediation.di.constantsModuleRelease
import com.xi.mediation.di.factoryModule
import com.xi.mediation.di.mediatorModule
import com.xi.mediation.di.storeModuleRelease
import com.xi.mediation.exceptions.AdvertisementShowTimeoutException
import com.xi.mediation.exceptions.NoSupportedAdvertisementFormatException
import com.xi.mediation.jobs.PushIngaAnalyticsEventsJob
import com.xi.mediation.jobs.UpdateMediatorSettingsJob
import com.xi.mediation.logger.LoggerManager
import com.xi.mediation.mediator.Mediator
import com.xi.mediation.module.banner.BannerFlipperImpl
import com.xi.mediation.module.listeners.ModuleListeners
import com.xi.mediation.settings.ModuleSettings
import com.xi.mediation.settings.ModuleSettingsListener
import com.xi.mediation.settings.ModuleSettingsListenerInterface

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.singleton

import timber.log.Timber

/**
 * Module for handling advertisement entities.
 *
 * Contains [WorkerFactory] as well as [Mediator] entities.
 *
 * */
@Suppress("MemberVisibilityCanBePrivate")
abstract class AdModuleCommonImpl(private val application: Application) :
    AdModule, KodeinAware, ModuleSettingsListener {


    /**
     * Main module DI container that combines all submodules configurations.
     * */
    override val kodein: Kodein by Kodein.lazy {

        // Binds the application so submodules can resolve it; this block runs only on first access
        // to kodein, which happens during construction when bannerFlipper reads the mediator.
        bind<Application>() with singleton { application }

        import(constantsModuleRelease)
        import(storeModuleRelease)

        import(backendModule)
        import(factoryModule)
        import(commonStoreModule)
        import(advertisementModule)

        import(adapterModule)
        import(mediatorModule)

    }

    protected val mediator: Mediator by instance()


    private val workFactory: WorkerFactory by instance()

    private val loggerManager: LoggerManager by instance()

    private val ingaAnalytics: IngaAnalytics by instance()

    override val listeners: ModuleListeners by instance()

    override val settings: ModuleSettings by instance("module_settings")

    /**
     * Reading mediator here resolves it from the container while the object is still being built,
     * so kodein must stay declared above this line for its delegate to exist.
     */
    private val bannerFlipper: BannerFlipperImpl = BannerFlipperImpl(mediator)

    init {
        Timber.d("init")

        // Done in the constructor so WorkManager is configured with the injected factory before
        // warmup schedules the sync jobs.
        initWorkManager()

        (settings as? ModuleSettingsListenerInterface)?.listener = this

        // The banner flipper receives both network and mediator events from the shared listener
        // hubs.
        listeners.networks.addListener(bannerFlipper)

        listeners.mediator.addListener(bannerFlipper)

        loggerManager.listener = listeners.logs

        mediator.mediatorListener = listeners.mediator

        mediator.networkListener = listeners.networks
    }

    /**
     *
     * Initializes the work manager with the custom [WorkerFactory];
     * a failed initialization is only logged.
     *
     * */
    private fun initWorkManager() {

        Timber.i("init work manager")

        val configuration = Configuration.Builder()
            .setWorkerFactory(workFactory)
            .build()

        // WorkManager.initialize throws IllegalStateException when WorkManager is already
        // initialized, for example by a second module instance; the error is only logged and the
        // existing configuration stays in effect.
        try {
            WorkManager.initialize(this.application, configuration)
        } catch (e: IllegalStateException) {
            Timber.e(e, "init work manager")
        }

    }

    private fun runSyncJobs() {
        UpdateMediatorSettingsJob.create(application)
        PushIngaAnalyticsEventsJob.create(application)
    }

    private fun applySettings() {
        val ms = settings

        loggerManager.logLevel = settings.logLevel
        loggerManager.logSize = settings.logSize

        loggerManager.enableConsoleLogging = ms.enableConsoleLogging
        loggerManager.enableFileLogging = ms.enableFileLogging

        ingaAnalytics.enable = ms.enableIngaLogging

        bannerFlipper.container = ms.container
        Timber.d(ms.toString())

    }

    /**
     * Applies settings, runs sync jobs and warms up the mediator with the given [mode].
     * */
    override fun warmup(mode: String) {
        // Settings are applied first so logging and analytics flags are in place before the jobs
        // and the mediator start.
        applySettings()
        runSyncJobs()
        mediator.warmup(mode)
    }

    override fun cooldown() {
        mediator.cooldown()
    }

    @Throws(AdvertisementShowTimeoutException::class, NoSupportedAdvertisementFormatException::class)
    override fun showAdvertisement(format: AdFormat) {
        mediator.showAdvertisement(format)
    }

    override fun isSupportedAdvertisement(format: AdFormat): Boolean {
        return mediator.isSupportedAdvertisement(format)
    }

    @Throws(NoSupportedAdvertisementFormatException::class)
    override fun isPreparedAdvertisement(format: AdFormat): Boolean {
        return mediator.isPreparedAdvertisement(format)
    }

    /**
     * The callbacks below fire only when settings implements ModuleSettingsListenerInterface,
     * since only then is this registered as its listener.
     */
    override fun onContainerChange(settings: ModuleSettings) {
        bannerFlipper.container = settings.container
    }

    override fun onConsoleLoggingStateChange(settings: ModuleSettings) {
        loggerManager.enableConsoleLogging = settings.enableConsoleLogging
    }

    /**
     * Level and size are refreshed too, matching what applySettings sets for file logging.
     */
    override fun onFileLoggingStateChange(settings: ModuleSettings) {
        loggerManager.logLevel = settings.logLevel
        loggerManager.logSize = settings.logSize
        loggerManager.enableFileLogging = settings.enableFileLogging
    }

    override fun onIngaLoggingStateChange(settings: ModuleSettings) {
        ingaAnalytics.enable = settings.enableIngaLogging
    }

}
