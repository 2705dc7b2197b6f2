/*
 * Retrofit API that fetches module settings with GET /config/v1, passing platform and app as query
 * parameters and returning a Deferred Response.
 */
package com.xi.mediation.backend

import com.xi.mediation.backend.model.RemoteModuleSettings

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface ModuleSettingsApi {
	@GET("/config/v1")
	fun getSettings(
		@Query("platform") platform: String,
		@Query("app") app: String
	): Deferred<Response<RemoteModuleSettings>>
}
