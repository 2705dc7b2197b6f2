/*
 * Persists mediation settings as a JSON string in a private SharedPreferences file. The setter
 * serializes with Gson and writes the result under one key, and the getter reads that key back and
 * parses it into RemoteModuleSettings.
 */
package com.xi.mediation.store

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xi.mediation.backend.model.RemoteModuleSettings
import com.xi.mediation.utils.set

import timber.log.Timber

private const val MEDIATOR_SETTINGS_NAME = "mediator_settings"
private const val SETTINGS_FILE_NAME = "mediator_settings"

class FileMediationSettingsStore(
    context: Context,
    private val gson: Gson
) : LocalMediationSettingsStore {

    private val prefs: SharedPreferences

    init {
        prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE)
        Timber.d("init")
    }

    override fun getMediationSettings(): RemoteModuleSettings? {
        val data = prefs.getString(MEDIATOR_SETTINGS_NAME, null)

        if (data != null) {
            // The TypeToken gives Gson the target type; stored text that is not valid JSON makes
            // fromJson throw to the caller.
            val type = object : TypeToken<RemoteModuleSettings>() {}.type
            return gson.fromJson(data, type)
        }

        return null
    }

    override fun setMediationSettings(settings: RemoteModuleSettings?) {
        // Null settings give null jsonData, which is handed to the prefs set extension as is.
        val jsonData = settings?.let { Gson().toJson(it, RemoteModuleSettings::class.java) }
        prefs[MEDIATOR_SETTINGS_NAME] = jsonData
    }
}
