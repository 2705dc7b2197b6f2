/*
 * Builds a signed event on every push and, only while enabled, writes it to the repository in a
 * coroutine on the IO dispatcher, so the caller returns without waiting for storage.
 */
package com.xi.mediation.analytics.inga

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.settings.IngaSettings
import com.xi.mediation.store.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class IngaAnalyticsImpl(private val settings: IngaSettings, private val repository: Repository, private val secretKey: String) : IngaAnalytics, CoroutineScope {

    init {
        Timber.d("init")
    }

    /**
     * Starts off, so events are dropped until a caller sets it to true.
     */
    override var enable: Boolean = false
    override val coroutineContext: CoroutineContext = Dispatchers.IO

    override fun pushEvent(type: IngaEventType, networkName: String, format: AdFormat, action: String?) {
        // The event is built even when disabled, so the disabled log can still print it.
        val event = IngaEvent.create(settings, type, networkName, format, secretKey, action)
        if (enable) {
            launch {
                Timber.v("persist inga event $event into local store")
                repository.persistIngaAnalyticsEvent(event)
            }
        } else Timber.v("inga analytics is disables $event")
    }

}
