/*
 * Links remote and local stores. updateMediatorSettings fetches settings remotely and writes them
 * into the settings object on the main dispatcher. Inga events are first written to the local
 * store, and syncIngaAnalyticsEvents later uploads them in batches. Both fetch-style methods
 * return a data-less Result and pass any failure on as the original Error.
 */
package com.xi.mediation.store

import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.analytics.store.LocalAnalyticsStore
import com.xi.mediation.analytics.store.RemoteAnalyticsStore
import com.xi.mediation.backend.Result
import com.xi.mediation.backend.Result.Error
import com.xi.mediation.backend.Result.Success
import com.xi.mediation.settings.RemoteModuleSettingsInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

internal class RepositoryImpl(
        private val remoteMediatorStoreImpl: RemoteMediatorSettingsStore,
        private val settings: RemoteModuleSettingsInterface,
        private val localAnalyticsStore: LocalAnalyticsStore,
        private val remoteIngaAnalyticsStore: RemoteAnalyticsStore
) : Repository {
    init {
        Timber.d("init $this")
    }

    override suspend fun updateMediatorSettings(): Result<Nothing> {
        val result = remoteMediatorStoreImpl.settings()

        return when (result) {
            is Success -> {
                result.data?.let {
                    // The assignment runs on the main dispatcher. A null payload skips it but
                    // still returns Success.
                    withContext(Dispatchers.Main) {
                        Timber.d("push new settings {$it} to local store $this@RepositoryImpl")
                        settings.remoteModuleSettings = it
                    }
                }
                Success()
            }
            is Error -> {
                Timber.e("Error: ${result.exception.message}")
                // The original Error is returned as Result<Nothing>, so the caller sees the
                // backend exception unchanged.
                @Suppress("UNCHECKED_CAST")
                result as Result<Nothing>
            }
        }
    }

    override suspend fun persistIngaAnalyticsEvent(event: IngaEvent) {
        localAnalyticsStore.insertIngaEvent(event)
    }

    override suspend fun syncIngaAnalyticsEvents(): Result<Nothing> {
        // Push batches of up to 50 events until none are left or a push fails.
        do {
            // Each pass reads at most 50 unsynced events. If the store is empty on the first pass,
            // Success comes back at once without any network call.
            val unSyncedEvents = localAnalyticsStore.getUnSyncedIngaEvents(50)
            if (unSyncedEvents.isEmpty()) {
                Timber.d("[INGA] all inga events are synchronized")
                return Success()
            }

            Timber.d("[INGA] unsynced inga events count ${unSyncedEvents.size}")
            val result = remoteIngaAnalyticsStore.pushIngaEventsParcel(unSyncedEvents)

            when (result) {
                is Success<*> -> {
                    // After a successful push, every event in the batch is marked synced one by
                    // one, and only then are synced rows deleted.
                    unSyncedEvents.forEach {
                        Timber.v("[INGA] mark inga event (id:${it.id}) as synced")
                        localAnalyticsStore.markIngaEventAsSynced(it.id)
                    }
                    Timber.d("[INGA] delete all synced inga event")
                    localAnalyticsStore.deleteSyncedIngaEvent()
                }
                is Error -> {
                    Timber.e("[INGA] Error pushing inga event: ${result.exception.message}")
                    // On a failed push, each event in the batch has its repeat count increased and
                    // the loop ends with that Error. Any remaining events wait for a later call.
                    unSyncedEvents.forEach {
                        Timber.v("[INGA] inc repeat num for inga events (id:${it.id})")
                        localAnalyticsStore.incRepeatNumEvent(it.id)
                    }
                    return result
                }
            }
        } while (true)
    }
}
