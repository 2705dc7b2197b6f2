/*
 * Deserializes one network's JSON object into NetworkSettings. It reads id and name directly and
 * delegates placements and configuration to the Gson context. The name picks the configuration
 * class: "chartboost" yields ChartboostNetworkConfigurationImpl, which also carries the app
 * signature, and any other name yields NetworkConfigurationImpl.
 */
package com.xi.mediation.backend.jsonadapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.backend.model.ChartboostNetworkConfigurationImpl
import com.xi.mediation.backend.model.NetworkConfiguration
import com.xi.mediation.backend.model.NetworkConfigurationImpl
import com.xi.mediation.backend.model.NetworkSettings
import java.lang.reflect.Type

class NetworkSettingsAdapter : JsonDeserializer<NetworkSettings> {

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): NetworkSettings {
    val jsonObject = json.asJsonObject

    val id = jsonObject.get(ID_FIELD).asInt
    val name = jsonObject.get(NAME_FIELD).asString
    // The anonymous TypeToken keeps the generic element type at runtime, so each list entry is
    // deserialized as AdvertisementSettings rather than as a raw map.
    val placements = context.deserialize<MutableList<AdvertisementSettings>>(
      jsonObject.get(PLACEMENT_FIELD),
      object : TypeToken<ArrayList<AdvertisementSettings>>() {}.type
    )

    val configurationJson = jsonObject.get(CONFIGURATION_FIELD)
    // The match is exact and case-sensitive, so a name such as "Chartboost" falls through to the
    // generic class.
    val configuration: NetworkConfiguration = when (name) {
      "chartboost" -> {
        context.deserialize<ChartboostNetworkConfigurationImpl>(
          configurationJson,
          ChartboostNetworkConfigurationImpl::class.java
        )
      }
      else -> {
        context.deserialize<NetworkConfigurationImpl>(
          configurationJson,
          NetworkConfigurationImpl::class.java
        )
      }
    }


    return NetworkSettings(id, name, configuration, placements)
  }
}

private const val ID_FIELD = "id"
private const val NAME_FIELD = "name"
private const val CONFIGURATION_FIELD = "configuration"
private const val PLACEMENT_FIELD = "placements"
