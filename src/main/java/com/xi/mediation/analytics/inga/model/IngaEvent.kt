/*
 * Room entity and Gson record of one ad analytics event. The factory stamps a random UUID id and
 * the current time in milliseconds, lowercases the type, format and network, and signs the result.
 * Only fields marked with Expose are meant for serialization, under their serialized names;
 * repeatNum and synced carry no such mark and stay local. synced defaults to 0 for new events.
 */
package com.xi.mediation.analytics.inga.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.settings.IngaSettings
import com.xi.mediation.utils.md5
import timber.log.Timber
import java.util.Calendar
import java.util.UUID

@Entity(tableName = "inga_events")
data class IngaEvent(
        @PrimaryKey
        @Expose
        @SerializedName("event_id")
        val id: String,
        @Expose
        @SerializedName("event_time")
        val time: Long,
        @Expose
        @SerializedName("event_type")
        val type: String,
        @Expose
        @SerializedName("network_name")
        val networkName: String,
        @Expose
        @SerializedName("ad_type")
        val format: String,
        val repeatNum: Int,
        @Expose
        @SerializedName("signature")
        val signature: String,
        @Expose
        @SerializedName("action")
        val action: String?,
        val synced: Int = 0
) {

    companion object Factory {

        private fun calcEventSignature(settings: IngaSettings, id: String, type: String, time: Long, secretKey: String): String {
            // Joins the app identity from settings with the event id, type, time and secret key,
            // with no separators, then hashes; projectName is used when set, otherwise app.
            val raw = "${settings.projectName ?: settings.app}${settings.platform}${settings.version}${settings.appsflyerId}${settings.deviceId}$id$type$time$secretKey"
            val signature = raw.md5()
            Timber.v("MD5 signature $signature")
            return signature
        }

        internal fun create(settings: IngaSettings, type: IngaEventType, networkName: String, format: AdFormat, secretKey: String, action: String? = null, repeatNum: Int = 0): IngaEvent {
            val id = UUID.randomUUID().toString()
            val time = Calendar.getInstance().timeInMillis
            val eventType = type.title.toLowerCase()
            val adType = format.name.toLowerCase()
            val network = networkName.toLowerCase()
            // The signature is computed after lowercasing, so it covers the same type string that
            // is stored and sent.
            val signature = calcEventSignature(settings, id, eventType, time, secretKey)
            return IngaEvent(id, time, eventType, network, adType, repeatNum, signature, action)
        }
    }
}
