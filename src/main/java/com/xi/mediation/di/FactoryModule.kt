/*
 * Registers the mediation factories in a Kodein module named "factory", binding each interface to
 * its implementation. Four are singletons, and three of those receive the container's direct view
 * so they can resolve dependencies when asked rather than at construction.
 */
package com.xi.mediation.di

import androidx.work.WorkerFactory
import com.xi.mediation.adapters.core.AdapterFactory
import com.xi.mediation.adapters.core.AdapterFactoryImpl
import com.xi.mediation.advertisement.AdvertisementFactory
import com.xi.mediation.advertisement.AdvertisementFactoryImpl
import com.xi.mediation.jobs.KodeinWorkerFactory
import com.xi.mediation.mediator.waterfall.stream.StreamFactory
import com.xi.mediation.mediator.waterfall.stream.StreamFactoryImpl
import com.xi.mediation.networks.NetworksFactory
import com.xi.mediation.networks.NetworksFactoryImpl
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.provider
import org.kodein.di.erased.singleton

val factoryModule = Kodein.Module("factory") {
    bind<WorkerFactory>() with singleton {
        KodeinWorkerFactory(instance())
    }

    // Provider scope: each retrieval builds a new NetworksFactoryImpl, unlike the other bindings
    // here, which are created once per container.
    bind<NetworksFactory>() with provider {
        NetworksFactoryImpl(instance())
    }

    bind<AdvertisementFactory<*>>() with singleton {
        AdvertisementFactoryImpl(kodein.direct)
    }

    bind<AdapterFactory<*>>() with singleton {
        AdapterFactoryImpl(kodein.direct)
    }

    bind<StreamFactory>() with singleton {
        StreamFactoryImpl(kodein.direct)
    }
}
