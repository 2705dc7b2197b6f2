/*
 * Lists the ad formats; Gson maps each one to the name in its annotation, so REWARDED is read and
 * written as RewardedVideo.
 */
package com.xi.mediation.advertisement

import com.google.gson.annotations.SerializedName

enum class AdFormat {
    @SerializedName(value="Banner")  BANNER,
    @SerializedName(value="Interstitial") INTERSTITIAL,
    @SerializedName(value="RewardedVideo") REWARDED,
    @SerializedName(value="Native") NATIVE,
    @SerializedName(value="Unknown") UNKNOWN
}
