/*
 * Outcome of a backend call: either Success with optional data, or Error carrying a
 * MediatorException.
 */
package com.xi.mediation.backend

import com.xi.mediation.exceptions.MediatorException

sealed class Result<out T> {
	data class Success<out T>(val data: T? = null) : Result<T>()
	data class Error(val exception: MediatorException) : Result<Nothing>()
}
