/*
 * Holds a parsed JSON reply as a parcelable model: a nullable creater conference, a member string
 * and a list of wanted conferences.
 */
package com.cysavan.hileiaps.net.model

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * When built from Kotlin, member defaults to an empty string and wanted to an empty list.
 */
@Parcelize
data class SniffResponse(
        @SerializedName("creater") var creater: ConferenceRes?,
        @SerializedName("member") var member: String = "",
        @SerializedName("wanted") var wanted: ArrayList<ConferenceRes> = arrayListOf()
) : Parcelable
