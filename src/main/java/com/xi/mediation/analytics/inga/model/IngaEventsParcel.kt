/*
 * Packages a batch of analytics events with app, user and device identity into one record whose
 * JSON keys come from the Gson annotations. The Factory's create reads every identity field from
 * an IngaSettings instance, stamps the send time and folds the events' repeat counts into one
 * parcel-level number, while toString gives a multi-line summary for logs.
 */
package com.xi.mediation.analytics.inga.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.xi.mediation.settings.IngaSettings
import com.xi.mediation.utils.currentTime
import java.util.Date

/**
 * Property names differ from the wire keys set by SerializedName, for example lib is sent as
 * lib_version and testUser as is_test; sendTime defaults to the construction moment when a caller
 * omits it.
 */
data class IngaEventsParcel(

    @Expose
    @SerializedName(value = "app_id")
    val appId: String,

    @Expose
    @SerializedName(value = "platform")
    val platform: String,

    @Expose
    @SerializedName(value = "version")
    val version: String,

    @Expose
    @SerializedName(value = "lib_version")
    val lib: String,

    @Expose
    @SerializedName(value = "user_id")
    val userId: String,

    @Expose
    @SerializedName(value = "is_test")
    val testUser: Int,

    @Expose
    @SerializedName(value = "device_id")
    val deviceId: String,

    @Expose
    @SerializedName(value = "appsflyer_id")
    val appsflyerId: String,

    @Expose
    @SerializedName(value = "install_time")
    val installTime: Long,

    @Expose
    @SerializedName(value = "send_time")
    val sendTime: Long = currentTime(Date()),

    @Expose
    @SerializedName(value = "repeat_num")
    val repeatNum: Int,

    @Expose
    @SerializedName(value = "events")
    val events: List<IngaEvent>
) {
    /**
     * Prints only the number of events, not their contents, framed by separator lines after a
     * leading blank line.
     */
    override fun toString(): String = buildString {
        appendln("")
        appendln("===========================================")
        appendln("Inga events parcel")
        appendln("app : $appId")
        appendln("platform : $platform")
        appendln("version : $version")
        appendln("lib : $lib")
        appendln("userId : $userId")
        appendln("deviceId : $deviceId")
        appendln("appsflyerId : $appsflyerId")
        appendln("testUser : $testUser")
        appendln("installTime : $installTime")
        appendln("sendTime : $sendTime")
        appendln("repeatNum : $repeatNum")
        appendln("events count : ${events.size}")
        appendln("===========================================")
    }

    companion object Factory {
        /**
         * appId uses projectName and falls back to app only when projectName is null, and testUser
         * becomes 1 or 0. For events with repeat counts 0, 1, 1 and 2, repeatNum is 0+1+2 = 3, and
         * an empty list gives 0.
         */
        internal fun create(settings: IngaSettings, events: List<IngaEvent>): IngaEventsParcel =
            IngaEventsParcel(
                appId = settings.projectName ?: settings.app,
                platform = settings.platform,
                version = settings.version,
                lib = settings.lib,
                userId = settings.userId,
                testUser = if (settings.testUser) 1 else 0,
                deviceId = settings.deviceId,
                appsflyerId = settings.appsflyerId,
                installTime = settings.installTime,
                sendTime = currentTime(Date()),
                // sum of the distinct repeat counts of the batched events
                repeatNum = events.map { it.repeatNum }.distinct().sum(),
                events = events
            )
    }
}
