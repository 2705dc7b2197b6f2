/*
 * Debug store bindings: one in-memory Room analytics database and one settings store, each created
 * on first lookup and then reused for the life of the container.
 */
package com.xi.mediation.di

import androidx.room.Room
import com.xi.mediation.analytics.store.db.AnalyticsDatabase
import com.xi.mediation.settings.GlobalSettingsStore
import com.xi.mediation.settings.GlobalSettingsStoreImpl
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val storeModuleDebug = Kodein.Module("storesDebug") {
    // An in-memory Room database is lost when the process ends, so analytics recorded here last
    // only for the current session.
    bind<AnalyticsDatabase>() with singleton {
        Room
            .inMemoryDatabaseBuilder(instance(), AnalyticsDatabase::class.java)
            .build()
    }

    bind<GlobalSettingsStore>() with singleton {
        GlobalSettingsStoreImpl(instance(), instance())
    }
}
