/*
 * Common contract for configurations that expose a string identifier.
 */
package com.xi.mediation.backend.model

interface Configuration {
    val id: String
}
