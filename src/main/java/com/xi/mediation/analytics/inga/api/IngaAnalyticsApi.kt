/*
 * Retrofit endpoint posting a batch of events as the request body; the Deferred yields a bodiless
 * response.
 */
package com.xi.mediation.analytics.inga.api

import com.xi.mediation.analytics.inga.model.IngaEventsParcel
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface IngaAnalyticsApi {

    @POST("/collect/ad_module")
    fun pushEvents(
        @Body parcel: IngaEventsParcel
    ): Deferred<Response<Void>>
}
