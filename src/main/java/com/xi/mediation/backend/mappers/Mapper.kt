/*
 * Declares a one-way conversion from a value of T to R.
 */
package com.xi.mediation.backend.mappers

interface Mapper<T, R> {
  fun map(from: T): R
}
