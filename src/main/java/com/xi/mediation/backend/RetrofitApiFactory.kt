/*
 * Builds Retrofit service implementations for a given base URL, with every service sharing one
 * Gson instance and one OkHttpClient.
 */
package com.xi.mediation.backend

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

class RetrofitApiFactory(
	private val gson: Gson,
	private val okHttpClient: OkHttpClient
) {

	fun <T> createWebService(url: String, service: Class<T>): T {
		Timber.d("init web service $url")

		// A new Retrofit is built on every call; baseUrl throws unless url ends with a slash, and
		// the coroutine adapter lets methods return Deferred.
		return Retrofit.Builder()
			.baseUrl(url)
			.client(okHttpClient)
			.addConverterFactory(GsonConverterFactory.create(gson))
			.addCallAdapterFactory(CoroutineCallAdapterFactory())
			.build()
			.create(service)
	}
}
