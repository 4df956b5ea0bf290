/*
 * Carries a single conference under the JSON key conference, and is parcelable so it can pass
 * between Android components.
 */
package com.cysavan.hileiaps.net.model

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class StateResponse(
        @SerializedName("conference")
        var conference: ConferenceRes
) : Parcelable
