/*
 * Turns a suspending Retrofit call into a Result: subclasses pass in a lambda that returns a
 * Response, and the HTTP status decides whether they get Success or an Error wrapping a
 * BackendException.
 */
package com.xi.mediation.store

import com.xi.mediation.backend.Result
import com.xi.mediation.backend.Result.Error
import com.xi.mediation.backend.Result.Success
import com.xi.mediation.exceptions.BackendException

import retrofit2.Response

abstract class RemoteStore {
    protected suspend fun <T> apiResult(call: suspend () -> Response<T>): Result<T> {
        val response = call()
        return if (response.isSuccessful) {
            // A successful response with a null body still counts as Success, just without data.
            response.body()?.let { Success(it) } ?: Success()
        } else {
            val error = BackendException(
                response.code(),
                response.errorBody()?.string() ?: "unknown error"
            )
            Error(error)
        }
    }
}
