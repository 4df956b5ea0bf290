/*
 * Parcelable holder for the single lastUpdateTick number Gson reads from JSON; it defaults to 0.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LargestTickResponse(
    @SerializedName("lastUpdateTick")
    var lastUpdateTick: Long = 0,
): Parcelable
