/*
 * Loads module settings for the configured app and platform, trying backend endpoints in turn.
 * Each pass builds a web service for the current endpoint and awaits getSettings through
 * apiResult, turning a thrown exception into an Error. On failure it advances the endpoint manager
 * and retries. It stops on the first Success, or when getNext returns the starting endpoint.
 */
package com.xi.mediation.store

import com.xi.mediation.backend.EndpointsManager
import com.xi.mediation.backend.ModuleSettingsApi
import com.xi.mediation.backend.Result
import com.xi.mediation.backend.RetrofitApiFactory
import com.xi.mediation.backend.model.RemoteModuleSettings
import com.xi.mediation.exceptions.BackendException
import com.xi.mediation.settings.AppSettings

import timber.log.Timber

internal class RemoteMediatorSettingsStoreImpl(
    private val apiFactory: RetrofitApiFactory,
    private val endpointManager: EndpointsManager,
    private val settings: AppSettings
) : RemoteStore(), RemoteMediatorSettingsStore {

    init {
        Timber.d("init")
        Timber.d("current url ${endpointManager.getCurrent()}")
    }

    override suspend fun settings(): Result<RemoteModuleSettings> {
        // Remembered so the loop can tell when the rotation has come full circle.
        val startEndpoint = endpointManager.getCurrent()
        var result: Result<RemoteModuleSettings>
        // On failure switch to the next endpoint until it wraps back to the starting one
        do {
            // Because && short-circuits, getNext runs only after a failure, so a success leaves
            // the current endpoint in place. For example, with endpoints A, B and C starting at A,
            // failures on A and B move on to C. A failure on C then wraps back to A, which ends
            // the loop and returns C's Error.
            result = try {
                val api = apiFactory.createWebService(
                    endpointManager.getCurrent(),
                    ModuleSettingsApi::class.java
                )
                Timber.d(
                    StringBuilder().apply {
                        appendln("")
                        this.appendln("===========================================")
                        this.appendln("Load module settings with next params")
                        this.appendln("endpoint ${endpointManager.getCurrent()}")
                        this.appendln("app: ${settings.app}")
                        this.appendln("platform: ${settings.platform}")
                        this.appendln("===========================================")
                        this.appendln("")
                    }.toString()
                )
                apiResult { api.getSettings(settings.platform, settings.app).await() }
            } catch (e: Exception) {
                Result.Error(BackendException(e))
            }

            // Only logs the outcome; the loop condition below decides whether to retry.
            when (result) {
                is Result.Success -> {
                    Timber.d("settings success loaded. Data: ${result.data}")
                }
                is Result.Error -> {
                    Timber.e("settings load error ${result.exception}")
                }
            }
        } while (result !is Result.Success && startEndpoint != endpointManager.getNext())

        return result
    }
}
