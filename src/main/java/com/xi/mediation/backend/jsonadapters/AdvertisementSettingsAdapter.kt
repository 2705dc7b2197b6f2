/*
 * Builds an AdvertisementSettings from a JSON object. It reads the "guid" string directly and
 * passes the "type" and "configuration" members to the Gson context, so whatever adapters that
 * context holds for AdFormat and AdvertisementConfiguration apply.
 */
package com.xi.mediation.backend.jsonadapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.backend.model.AdvertisementConfiguration
import com.xi.mediation.backend.model.AdvertisementSettings
import java.lang.reflect.Type

class AdvertisementSettingsAdapter : JsonDeserializer<AdvertisementSettings> {
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): AdvertisementSettings {
    // asJsonObject throws if the element is not a JSON object, and get returns null for a missing
    // member, so the asString call after it fails.
    val jsonObject = json.asJsonObject

    val guid = jsonObject.get(ID_FIELD).asString
    val type: AdFormat =
      context.deserialize(jsonObject.get(TYPE_FIELD), AdFormat::class.java)
    val configuration =
      context.deserialize<AdvertisementConfiguration>(
        jsonObject.get(CONFIGURATION_FIELD),
        AdvertisementConfiguration::class.java
      )

    return AdvertisementSettings(guid, type, configuration)
  }
}

private const val ID_FIELD = "guid"
private const val TYPE_FIELD = "type"
private const val CONFIGURATION_FIELD = "configuration"
