/*
 * Binds the stores kept on the device: the Room AnalyticsDatabase in the file
 * "ad_module_analytics.db", and the GlobalSettingsStoreImpl that commonStoreModule exposes through
 * its four settings interfaces. Both are singletons, and their Context and other arguments are
 * resolved from the container.
 */
package com.xi.mediation.di

import androidx.room.Room
import com.xi.mediation.analytics.store.db.AnalyticsDatabase
import com.xi.mediation.settings.GlobalSettingsStore
import com.xi.mediation.settings.GlobalSettingsStoreImpl
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.singleton

val storeModuleRelease = Kodein.Module("storesRelease") {
    // Kept on disk, so events not yet pushed survive the process.
    bind<AnalyticsDatabase>() with singleton {
        Room
            .databaseBuilder(instance(), AnalyticsDatabase::class.java, "ad_module_analytics.db")
            .build()
    }

    bind<GlobalSettingsStore>() with singleton {
        GlobalSettingsStoreImpl(instance(), instance())
    }
}
