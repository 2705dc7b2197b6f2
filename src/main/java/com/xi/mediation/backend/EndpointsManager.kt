/*
 * Hands out a current endpoint URL and moves to another one on request.
 */
package com.xi.mediation.backend

interface EndpointsManager {
	fun getCurrent(): String
	fun getNext(): String
}
