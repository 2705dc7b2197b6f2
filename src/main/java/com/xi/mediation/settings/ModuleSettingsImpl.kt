/*
 * Presents a GlobalSettingsStore as ModuleSettings, forwarding most reads and writes straight to
 * the store so the module and the store share one set of values. The three logging switches call
 * the single optional listener, and only when the new value differs from the stored one. The
 * banner container lives in this object instead of the store and notifies the listener the same
 * way. platform, version, lib, logLevel and logSize are read once at construction, so later store
 * changes to them are not seen here. toString renders a multi-line dump of the current values for
 * logging.
 */
package com.xi.mediation.settings

import com.xi.mediation.backend.model.WaterfallSettings
import com.xi.mediation.module.banner.BannerContainer

internal class ModuleSettingsImpl(
    private val store: GlobalSettingsStore
) :
    ModuleSettings,
    ModuleSettingsListenerInterface {

    /**
     * Single receiver of change callbacks. While it is null, changes are still stored but nobody
     * is told, so set it before making changes whose notifications matter.
     */
    override var listener: ModuleSettingsListener? = null

    override val platform: String = store.platform

    override val version: String = store.version

    override val lib: String = store.lib

    /**
     * Getter and setter both go to the store on every access, so a value written here is what any
     * other holder of the same store reads next, and the reverse.
     */
    override var app: String
        get() = store.app
        set(value) {
            store.app = value
        }

    override var userId: String
        get() = store.userId
        set(value) {
            store.userId = value
        }

    override var deviceId: String
        get() = store.deviceId
        set(value) {
            store.deviceId = value
        }

    override var appsflyerId: String
        get() = store.appsflyerId
        set(value) {
            store.appsflyerId = value
        }

    override var testUser: Boolean
        get() = store.testUser
        set(value) {
            store.testUser = value
        }

    override var installTime: Long
        get() = store.installTime
        set(value) {
            store.installTime = value
        }

    override var waterfallReloadTimeout: Long
        get() = store.waterfallReloadTimeout
        set(value) {
            store.waterfallReloadTimeout = value
        }

    override var waterfallWindowSize: Int
        get() = store.waterfallWindowSize
        set(value) {
            store.waterfallWindowSize = value
        }

    /**
     * Read-only here because the interface has no setter; each read asks the store afresh.
     */
    override val advertisementPreloadTimeout: Long
        get() = store.advertisementPreloadTimeout

    override val advertisementShowTimeout: Long
        get() = store.advertisementShowTimeout

    override var waitMediationSettingsTimeout: Long
        get() = store.waitMediationSettingsTimeout
        set(value) {
            store.waitMediationSettingsTimeout = value
        }

    override val projectName: String?
        get() = store.projectName

    override val environment: String?
        get() = store.environment

    override var enableConsoleLogging: Boolean
        get() = store.enableConsoleLogging
        set(value) {
            // Compares with the store's current value first. Writing true when the store already
            // holds true neither stores nor notifies. A change from false to true stores first and
            // then calls the listener, so the listener reads the new value from the settings it is
            // passed.
            if (value != store.enableConsoleLogging) {
                store.enableConsoleLogging = value
                listener?.onConsoleLoggingStateChange(this)
            }
        }

    override var enableFileLogging: Boolean
        get() = store.enableFileLogging
        set(value) {
            if (value != store.enableFileLogging) {
                store.enableFileLogging = value
                listener?.onFileLoggingStateChange(this)
            }
        }

    override var enableIngaLogging: Boolean
        get() = store.enableIngaLogging
        set(value) {
            if (value != store.enableIngaLogging) {
                store.enableIngaLogging = value
                listener?.onIngaLoggingStateChange(this)
            }
        }

    /**
     * Unlike the logging switches, consent is written without any comparison or listener call.
     */
    override var isGDPRConsent: Boolean
        get() = store.isGDPRConsent
        set(value) {
            store.isGDPRConsent = value
        }

    override val logLevel: Int = store.logLevel
    override val logSize: Int = store.logSize

    override val waterfallSettings: WaterfallSettings?
        get() = store.waterfallSettings

    override val defaultWaterfallSettings: WaterfallSettings?
        get() = store.defaultWaterfallSettings

    override var defaultRemoteModuleSettings: String?
        get() = store.defaultRemoteModuleSettings
        set(value) {
            store.defaultRemoteModuleSettings = value
        }

    /**
     * Delegates entirely to the store; every mediation value here is read through getters, so
     * nothing cached in this object needs clearing.
     */
    override fun resetMediationSettings() {
        store.resetMediationSettings()
    }

    /**
     * The this@ModuleSettingsImpl qualifier makes each name refer to this object's properties, not
     * to the StringBuilder receiver of buildString. Values are read at call time, so the dump
     * reflects the store when it is logged; advertisementShowTimeout and container are not
     * included.
     */
    override fun toString(): String {
        return buildString {
            appendln("")
            appendln("===========================================")
            appendln("             MODULE SETTINGS               ")
            // These two lines are fixed text and are not read from any setting.
            appendln("isDebug : false")
            appendln("flover : production")
            appendln("isGDPRConsent : ${this@ModuleSettingsImpl.isGDPRConsent}")
            appendln("app : ${this@ModuleSettingsImpl.app}")
            appendln("platform : ${this@ModuleSettingsImpl.platform}")
            appendln("version : ${this@ModuleSettingsImpl.version}")
            appendln("lib : ${this@ModuleSettingsImpl.lib}")
            appendln("userId : ${this@ModuleSettingsImpl.userId}")
            appendln("deviceId : ${this@ModuleSettingsImpl.deviceId}")
            appendln("appsflyerId : ${this@ModuleSettingsImpl.appsflyerId}")
            appendln("testUser : ${this@ModuleSettingsImpl.testUser}")
            appendln("installTime : ${this@ModuleSettingsImpl.installTime}")
            appendln("waterfallReloadTimeout : ${this@ModuleSettingsImpl.waterfallReloadTimeout}")
            appendln("waterfallWindowSize : ${this@ModuleSettingsImpl.waterfallWindowSize}")
            appendln("advertisementPreloadTimeout : ${this@ModuleSettingsImpl.advertisementPreloadTimeout}")
            appendln("waitMediationSettingsTimeout : ${this@ModuleSettingsImpl.waitMediationSettingsTimeout}")
            appendln("waterfallSettings : ${this@ModuleSettingsImpl.waterfallSettings}")
            appendln("defaultWaterfallSettings : ${this@ModuleSettingsImpl.defaultWaterfallSettings}")
            appendln("enableFileLogging : ${this@ModuleSettingsImpl.enableFileLogging}")
            appendln("enableConsoleLogging : ${this@ModuleSettingsImpl.enableConsoleLogging}")
            appendln("enableIngaLogging : ${this@ModuleSettingsImpl.enableIngaLogging}")
            appendln("logLevel : ${this@ModuleSettingsImpl.logLevel}")
            appendln("logSize : ${this@ModuleSettingsImpl.logSize}")
            appendln("===========================================")
        }
    }

    /**
     * Held in this object rather than the store, so it starts null for each new instance and is
     * not shared with other views of the same store.
     */
    override var container: BannerContainer? = null
        set(value) {
            // The check uses equals, so assigning an equal container, or null when the field is
            // already null, does not notify. Otherwise the field is updated before the listener is
            // called.
            if (value != field) {
                field = value
                listener?.onContainerChange(this)
            }
        }
}
