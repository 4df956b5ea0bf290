/*
 * Gson model of a schedule-add reply carrying only the new id, read as a string.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScheduleAddResponse(
    @SerializedName("id") var id: String="",
):Parcelable
