/*
 * Keeps the SDK's global settings in the app's default SharedPreferences, and each getter reads
 * the stored value again on every access. Simple flags, IDs and timeouts come back with fixed
 * defaults. Remote module settings and their default copy are stored as JSON and parsed with Gson
 * on each read. Derived values such as project name, environment, log level, log size and ad
 * timeouts try the remote settings first, then the default settings, then a constant.
 */
package com.xi.mediation.settings

import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xi.mediation.backend.model.RemoteModuleSettings
import com.xi.mediation.backend.model.WaterfallSettings
import com.xi.mediation.utils.set
import timber.log.Timber

class GlobalSettingsStoreImpl(
    context: Context,
    private val gson: Gson
) : GlobalSettingsStore {

    /**
     * Returns "" both when the package lookup throws NameNotFoundException and when versionName is
     * null.
     */
    private fun clientAppVersionName(context: Context) =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "error get client app version name")
            null
        } ?: ""

    /**
     * `version` below is assigned from this during construction, so the lazy body runs at init;
     * this delegate must stay declared above `version` or it is read before it exists.
     */
    private val appVersion: String by lazy { clientAppVersionName(context) }

    /**
     * Only the getters and setters use this, so its place after the other initializers does not
     * matter.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    override var app: String
        get() = prefs.getString("app", null) ?: ""
        set(value) = prefs.set("app", value)

    override val platform: String = "android"

    override val version = appVersion

    override val lib = "1.0.16"

    override var userId: String
        get() = prefs.getString("userId", null) ?: ""
        set(value) = prefs.set("userId", value)

    override var deviceId: String
        get() = prefs.getString("deviceId", null) ?: ""
        set(value) = prefs.set("deviceId", value)

    override var appsflyerId: String
        get() = prefs.getString("appsflyerId", null) ?: ""
        set(value) = prefs.set("appsflyerId", value)

    override var testUser: Boolean
        get() = prefs.getBoolean("testUser", false)
        set(value) = prefs.set("testUser", value)

    override var installTime: Long
        get() = prefs.getLong("installTime", 0L)
        set(value) = prefs.set("installTime", value)

    /**
     * The fallback is per field: if remote settings exist but have no project name, the default
     * settings' name is used.
     */
    override val projectName: String?
        get() = remoteModuleSettings?.settings?.ingaProjectName
            ?: _defaultRemoteModuleSettings?.settings?.ingaProjectName

    override val environment: String?
        get() = remoteModuleSettings?.settings?.environment
            ?: _defaultRemoteModuleSettings?.settings?.environment

    override var enableConsoleLogging: Boolean
        get() = prefs.getBoolean("enableConsoleLogging", false)
        set(value) = prefs.set("enableConsoleLogging", value)

    override var enableFileLogging: Boolean
        get() = prefs.getBoolean("enableFileLogging", false)
        set(value) = prefs.set("enableFileLogging", value)

    override var enableIngaLogging: Boolean
        get() = prefs.getBoolean("enableIngaLogging", false)
        set(value) = prefs.set("enableIngaLogging", value)

    /**
     * The fallback here is per settings object, unlike projectName. When remote settings are
     * present, the default settings are not consulted for this field, and Log.DEBUG covers the
     * rest.
     */
    override val logLevel: Int
        get() = (remoteModuleSettings?.settings ?: _defaultRemoteModuleSettings?.settings)?.logLevel
            ?: Log.DEBUG

    // Remote log size is given in kilobytes
    override val logSize: Int
        get() = remoteModuleSettings?.settings?.logSize?.times(1024)
            ?: _defaultRemoteModuleSettings?.settings?.let { it.logSize.times(1024) }
            ?: 2097152

    override var waterfallReloadTimeout: Long
        get() = prefs.getLong("waterfallReloadTimeout", 60000L)
        set(value) = prefs.set("waterfallReloadTimeout", value)

    override var waterfallWindowSize: Int
        get() = prefs.getInt("waterfallWindowSize", 3)
        set(value) = prefs.set("waterfallWindowSize", value)

    // Remote timeouts are given in seconds
    override val advertisementPreloadTimeout: Long
        get() = (remoteModuleSettings?.settings ?: _defaultRemoteModuleSettings?.settings)?.preloadTimeout
            ?.times(1000L)
            ?: 20000L

    /**
     * Seconds become milliseconds, so 7 becomes 7000. As with the preload timeout above, remote
     * settings win over defaults as a whole object before the constant applies.
     */
    override val advertisementShowTimeout: Long
        get() = (remoteModuleSettings?.settings ?: _defaultRemoteModuleSettings?.settings)?.showTimeout
            ?.times(1000L)
            ?: 5000L

    override var waitMediationSettingsTimeout: Long
        get() = prefs.getLong("waitMediationSettingsTimeout", 10000L)
        set(value) = prefs.set("waitMediationSettingsTimeout", value)

    /**
     * Parsed again on every get, so repeated reads in one expression deserialize the stored JSON
     * each time.
     */
    override var remoteModuleSettings: RemoteModuleSettings?
        get() = (prefs.getString("remoteModuleSettings", null))?.let {
            gson.fromJson<RemoteModuleSettings>(it, object : TypeToken<RemoteModuleSettings?>() {}.type)
        }
        set(value) = prefs.set("remoteModuleSettings", value?.let {
            // Serialized with a fresh Gson instance rather than the injected `gson`, which is used
            // only for parsing.
            Gson().toJson(it, RemoteModuleSettings::class.java)
        })

    /**
     * Parsed view of the same key that the public string property `defaultRemoteModuleSettings`
     * writes.
     */
    private var _defaultRemoteModuleSettings: RemoteModuleSettings?
        get() = (prefs.getString("defaultRemoteModuleSettings", null))?.let {
            gson.fromJson<RemoteModuleSettings?>(it, object : TypeToken<RemoteModuleSettings?>() {}.type)
        }
        set(value) = prefs.set("defaultRemoteModuleSettings", value?.let {
            Gson().toJson(it, RemoteModuleSettings::class.java)
        })

    /**
     * The setter stores the given text unparsed. The getter parses it and serializes it again, so
     * it returns re-serialized JSON rather than the original text.
     */
    override var defaultRemoteModuleSettings: String?
        get() = _defaultRemoteModuleSettings?.let {
            Gson().toJson(it, RemoteModuleSettings::class.java)
        }
        set(value) = prefs.set("defaultRemoteModuleSettings", value)

    /**
     * The cast throws ClassCastException unless the parsed object is a WaterfallSettings; null
     * stays null.
     */
    override val waterfallSettings: WaterfallSettings?
        get() = remoteModuleSettings as WaterfallSettings?

    override val defaultWaterfallSettings: WaterfallSettings?
        get() = _defaultRemoteModuleSettings as WaterfallSettings?

    override fun resetMediationSettings() {
        // Only the remote copy is cleared, so the derived getters then fall back to the default
        // settings.
        remoteModuleSettings = null
    }

    override var isGDPRConsent: Boolean
        get() = prefs.getBoolean("isGDPRConsent", false)
        set(value) = prefs.set("isGDPRConsent", value)

    /**
     * Every line calls a live getter, so the dump shows the stored values at the moment it is
     * built.
     */
    override fun toString(): String = buildString {
        appendln("===========================================")
        appendln("             GLOBAL SETTINGS               ")
        appendln("app : $app")
        appendln("platform : $platform")
        appendln("version : $version")
        appendln("lib : $lib")
        appendln("userId : $userId")
        appendln("deviceId : $deviceId")
        appendln("appsflyerId : $appsflyerId")
        appendln("testUser : $testUser")
        appendln("installTime : $installTime")
        appendln("waterfallReloadTimeout : $waterfallReloadTimeout")
        appendln("waterfallWindowSize : $waterfallWindowSize")
        appendln("advertisementPreloadTimeout : $advertisementPreloadTimeout")
        appendln("waitMediationSettingsTimeout : $waitMediationSettingsTimeout")
        appendln("defaultModuleSettings : $defaultRemoteModuleSettings")
        appendln("enableFileLogging : $enableFileLogging")
        appendln("enableConsoleLogging : $enableConsoleLogging")
        appendln("enableIngaLogging : $enableIngaLogging")
        appendln("logLevel : $logLevel")
        appendln("logSize : $logSize")
        appendln("===========================================")
    }
}
