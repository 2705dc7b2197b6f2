/*
 * Builds streams through a Kodein lookup rather than a constructor call. create packs its four
 * arguments into a Multi4 that carries an explicit type token. It then asks the container for a
 * Stream bound to that argument type and passes the values along. A missing binding gives null
 * instead of an exception.
 */
package com.xi.mediation.mediator.waterfall.stream

import com.xi.mediation.advertisement.Advertisement

import org.kodein.di.TT as ClassTypeToken
import org.kodein.di.CompositeTypeToken
import org.kodein.di.DKodein
import org.kodein.di.Multi4
import org.kodein.di.TypeToken
import org.kodein.di.Typed

import timber.log.Timber

/**
 * The unchecked cast is needed because the composite token is built from raw classes, so the
 * compiler cannot confirm its generic type.
 */
@Suppress("UNCHECKED_CAST")
class StreamFactoryImpl(
    private val injector: DKodein
): StreamFactory {

    init {
        Timber.d("init")
    }

    override fun create(
        advertisement: List<Advertisement>,
        windowSize: Int,
        windowReloadTimeout: Long,
        advertisePreloadTimeout: Long
    ): Stream? {
        // The stream is bound with an erased Multi4<List, Int, Long, Long> argument
        val argumentType = CompositeTypeToken(
            ClassTypeToken(Multi4::class.java),
            ClassTypeToken(List::class.java),
            ClassTypeToken(Int::class.javaObjectType),
            ClassTypeToken(Long::class.javaObjectType),
            ClassTypeToken(Long::class.javaObjectType)
        ) as TypeToken<Multi4<List<Advertisement>, Int, Long, Long>>
        // The Multi4 holds both the values and the token, so typed.type matches the key of the
        // binding.
        val typed: Typed<Multi4<List<Advertisement>, Int, Long, Long>> = Multi4(
            advertisement,
            windowSize,
            windowReloadTimeout,
            advertisePreloadTimeout,
            argumentType
        )
        // The tag is null, so only an untagged binding matches; InstanceOrNull returns null when
        // no binding fits.
        return injector.dkodein.InstanceOrNull(typed.type, ClassTypeToken(Stream::class.java), null, typed.value)
    }
}
