/*
 * Kodein module that wires the shared services. It binds the Application as Context, the one
 * GlobalSettingsStore under four settings interfaces, the listeners and logger manager, two tagged
 * EndpointsManagers, the analytics endpoint table and key constant, and the local and remote
 * analytics stores that Repository and IngaAnalytics combine. Every binding is a singleton, made
 * at first retrieval and then shared. Constructor arguments are resolved by type, or by tag where
 * one is given, and GlobalSettingsStore and AnalyticsDatabase are bound in storeModuleRelease.
 */
package com.xi.mediation.di

import android.app.Application
import android.content.Context
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.IngaAnalyticsImpl
import com.xi.mediation.analytics.inga.IngaEndpointManagerImpl
import com.xi.mediation.analytics.store.LocalAnalyticsStore
import com.xi.mediation.analytics.store.RemoteAnalyticsStore
import com.xi.mediation.backend.EndpointsManager
import com.xi.mediation.backend.SettingEndpointsManagerImpl
import com.xi.mediation.logger.LoggerManager
import com.xi.mediation.logger.LoggerManagerImpl
import com.xi.mediation.module.listeners.ModuleListeners
import com.xi.mediation.module.listeners.ModuleListenersImpl
import com.xi.mediation.settings.AppSettings
import com.xi.mediation.settings.GlobalSettingsStore
import com.xi.mediation.settings.IngaSettings
import com.xi.mediation.settings.MediationSettings
import com.xi.mediation.settings.ModuleSettings
import com.xi.mediation.settings.ModuleSettingsImpl
import com.xi.mediation.settings.RemoteModuleSettingsInterface
import com.xi.mediation.store.RemoteAnalyticsStoreImpl
import com.xi.mediation.store.Repository
import com.xi.mediation.store.RepositoryImpl
import com.xi.mediation.store.RoomAnalyticStoreImpl
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.singleton
import org.kodein.di.erased.with

val commonStoreModule = Kodein.Module("commonStore") {
    // Context requests get the Application, so the singletons here hold the application context
    // rather than an Activity.
    bind<Context>() with singleton { instance<Application>() }

    // The one settings store seen through each of its interfaces.
    bind<AppSettings>() with singleton { instance<GlobalSettingsStore>() }
    bind<IngaSettings>() with singleton { instance<GlobalSettingsStore>() }
    bind<MediationSettings>() with singleton { instance<GlobalSettingsStore>() }
    bind<RemoteModuleSettingsInterface>() with singleton { instance<GlobalSettingsStore>() }
    bind<ModuleSettings>("module_settings") with singleton { ModuleSettingsImpl(instance()) }

    bind<ModuleListeners>() with singleton { ModuleListenersImpl() }
    bind<LoggerManager>() with singleton { LoggerManagerImpl(instance()) }

    // Tagged, as the Inga one is, so the two EndpointsManager bindings don't clash. Users pick one
    // with instance(tag), as RemoteAnalyticsStoreImpl does below.
    bind<EndpointsManager>("mediation_endpoints_manager") with singleton {
        SettingEndpointsManagerImpl(instance("settings_endpoints"))
    }

    // Inga collect endpoints by the environment ("env") of the module settings.
    constant("inga_endpoints") with mapOf(
        "production" to "https://collect.inga.example/",
        "development" to "https://collect-dev.inga.example/"
    )
    // Reaches IngaAnalyticsImpl only through this tag.
    constant("inga_secret_key") with "ad_module_inga_key"
    bind<EndpointsManager>("inga_endpoints_manager") with singleton {
        IngaEndpointManagerImpl(instance(), instance("inga_endpoints"))
    }

    bind<LocalAnalyticsStore>() with singleton { RoomAnalyticStoreImpl(instance()) }
    bind<RemoteAnalyticsStore>() with singleton {
        RemoteAnalyticsStoreImpl(instance(), instance(), instance("inga_endpoints_manager"))
    }
    // Its four arguments are resolved by the types of the constructor's parameters.
    bind<Repository>() with singleton { RepositoryImpl(instance(), instance(), instance(), instance()) }
    bind<IngaAnalytics>() with singleton { IngaAnalyticsImpl(instance(), instance(), instance("inga_secret_key")) }
}
