/*
 * Registers the Kodein bindings for backend networking: two Gson instances (one with custom
 * adapters for the settings models, one plain), a shared OkHttpClient, a RetrofitApiFactory and
 * the remote settings store. The factory and the store are built from `instance()` lookups, so
 * they take whatever these and other modules bind for their parameter types.
 */
package com.xi.mediation.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.xi.mediation.backend.RetrofitApiFactory
import com.xi.mediation.backend.jsonadapters.AdvertisementSettingsAdapter
import com.xi.mediation.backend.jsonadapters.NetworkSettingsAdapter
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.store.RemoteMediatorSettingsStore
import com.xi.mediation.store.RemoteMediatorSettingsStoreImpl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.provider
import org.kodein.di.erased.singleton
import timber.log.Timber
import java.util.concurrent.TimeUnit

val backendModule = Kodein.Module("backend") {

    // This untagged Gson answers plain `instance()` lookups, while the adapter-free one is reached
    // only through the "simpleGSON" tag.
    bind<Gson>() with singleton { createGSONWithConvertAdapters() }

    bind<Gson>("simpleGSON") with singleton { createSimpleGSON() }

    bind<OkHttpClient>() with singleton { createOkHttpClient() }

    // A provider builds a new RetrofitApiFactory on each retrieval, unlike the singletons here.
    bind() from provider {
        RetrofitApiFactory(instance(), instance())
    }

    bind<RemoteMediatorSettingsStore>() with singleton {
        // The middle argument is resolved by tag, not by type alone.
        RemoteMediatorSettingsStoreImpl(instance(), instance("mediation_endpoints_manager"), instance())
    }
}

internal fun createOkHttpClient(): OkHttpClient {
    Timber.d("init Http Client")

    val interceptor = HttpLoggingInterceptor().apply {
        // NONE keeps request and response data out of the device log.
        level = HttpLoggingInterceptor.Level.NONE
    }

    // Connect and read time out after 20 seconds, and the write timeout keeps OkHttp's default.
    return OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(interceptor)
        .build()
}

internal fun createGSONWithConvertAdapters(): Gson {
    Timber.d("create GSON with convert adapters")

    return GsonBuilder().run {
        // Only fields annotated with `@Expose` are serialized or deserialized.
        excludeFieldsWithoutExposeAnnotation()

        // These two model classes go through their own adapters instead of Gson's reflection.
        registerTypeAdapter(NetworkSettings::class.java, NetworkSettingsAdapter())
        registerTypeAdapter(AdvertisementSettings::class.java, AdvertisementSettingsAdapter())

        create()
    }
}

internal fun createSimpleGSON(): Gson {
    Timber.d("create simple GSON")

    return GsonBuilder().run {
        excludeFieldsWithoutExposeAnnotation()

        create()
    }
}
