/*
 * Registers the mediation wiring as a Kodein module: the coroutine scope, waterfall and mediator
 * come from providers, so each lookup builds a new object with its dependencies resolved by type
 * from the container. A stream is built per call from caller-supplied ads and limits, by chaining
 * a linear preloader into a preload queue that the stream wraps.
 */
package com.xi.mediation.di

import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.mediator.Mediator
import com.xi.mediation.mediator.MediatorImpl
import com.xi.mediation.mediator.waterfall.Waterfall
import com.xi.mediation.mediator.waterfall.WaterfallImpl
import com.xi.mediation.mediator.waterfall.preloader.LinearPreloaderImpl
import com.xi.mediation.mediator.waterfall.preloader.PreloadQueueImpl
import com.xi.mediation.mediator.waterfall.stream.Stream
import com.xi.mediation.mediator.waterfall.stream.StreamImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.factory
import org.kodein.di.erased.instance
import org.kodein.di.erased.provider

val mediatorModule = Kodein.Module("mediator") {
    // Because this is a provider, every lookup creates a fresh MainScope, so objects that inject a
    // scope never share one.
    bind<CoroutineScope>() with provider {
        MainScope()
    }

    bind<Waterfall>() with provider {
        WaterfallImpl(instance())
    }

    bind<Mediator>() with provider {
        MediatorImpl(instance(), instance(), instance(), instance())
    }

    // Callers must pass all four factory arguments in this order, and the queue receives them
    // unchanged.
    bind<Stream>() with factory { ads: List<Advertisement>, maxConcurrentAds: Int, cacheValiditySecond: Long, overdueRedundancySecond: Long ->
        val preloader = LinearPreloaderImpl(instance())
        val queue = PreloadQueueImpl(ads, maxConcurrentAds, cacheValiditySecond, overdueRedundancySecond, preloader, instance())
        StreamImpl(queue)
    }
}
