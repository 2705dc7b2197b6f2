/*
 * Rotates through a non-empty list of endpoint URLs: getCurrent reads the selected one, and
 * getNext advances the index, wrapping around at the end.
 */
package com.xi.mediation.backend

import com.xi.mediation.exceptions.MediatorException

import timber.log.Timber

class SettingEndpointsManagerImpl(private val urls: List<String>) : EndpointsManager {

	private var currentEndpointIndex: Int = 0

	init {
		Timber.d("init")

		// This check ensures that index 0, the starting value, is always valid.
		if (urls.isEmpty()) {
			throw MediatorException("Endpoint list id empty")
		}
	}

	// Wraps around to the first endpoint after the last one
	private fun nextIndex(): Int {
		// With three URLs, index 2 wraps back to 0; with one URL, the index always stays at 0.
		return if (currentEndpointIndex + 1 <= urls.size - 1) {
			currentEndpointIndex + 1
		} else {
			0
		}
	}

	override fun getCurrent(): String {
		return urls[currentEndpointIndex]
	}

	override fun getNext(): String {
		currentEndpointIndex = nextIndex()
		return getCurrent()
	}

}
