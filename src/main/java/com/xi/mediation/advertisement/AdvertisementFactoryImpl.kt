/*
 * Creates advertisements by looking up an Optional<Advertisement> binding in the Kodein container.
 * The binding is tagged with the adapter's simple class name and receives the adapter, settings
 * and sub-format as arguments.
 */
package com.xi.mediation.advertisement

import com.xi.mediation.adapters.core.Adapter
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional

import org.kodein.di.DKodein
import org.kodein.di.erased.InstanceOrNull
import org.kodein.di.erased.M

import timber.log.Timber

class AdvertisementFactoryImpl(private val injector: DKodein) :
    AdvertisementFactory<Advertisement?> {

    init {
        Timber.d("init")
    }

    /**
     * Returns null when no binding matches or when the Optional is empty.
     */
    override fun create(
        adapter: Adapter,
        advertSettings: AdvertisementSettings,
        subFormat: AdFormat
    ): Advertisement? =
        injector.InstanceOrNull<Optional<Advertisement>>(
            adapter.javaClass.simpleName,
            M(
                adapter,
                advertSettings,
                subFormat
            )
        )?.takeIf { it.isPresent }?.get()
}
