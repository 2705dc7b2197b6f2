/*
 * Gson model of global module settings: log level and size, two timers, and optional environment
 * and project names.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Settings(
    @Expose @SerializedName("log_level") val logLevel: Int,
    @Expose @SerializedName("log_size") val logSize: Int,
    @Expose @SerializedName("video_timer") val showTimeout: Int,
    @Expose @SerializedName("load_timer") val preloadTimeout: Int,
    @Expose @SerializedName("env") val environment: String?,
    @Expose  @SerializedName("inga_name") val ingaProjectName: String?,
)
