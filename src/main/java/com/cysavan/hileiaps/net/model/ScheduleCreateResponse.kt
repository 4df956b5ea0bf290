/*
 * Gson model of a schedule-create reply with a numeric id and a code string.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * id starts at -1 until parsing sets it.
 */
@Parcelize
data class ScheduleCreateResponse(
    @SerializedName("id") var id: Long=-1,
    @SerializedName("code") var code: String="",
):Parcelable
