/*
 * Holds one schedule's fields, read from JSON by Gson and passed as a Parcelable. The JSON keys
 * match the property names exactly, including the spelling "creater". Start and create times stay
 * unparsed strings. Every property has a default, so the class gets a no-argument constructor.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * When a key is absent from the JSON, its field keeps its default: -1 for state, 0 for the other
 * numbers, or an empty string.
 */
@Parcelize
data class ScheduleItem(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("code")
        var code: String = "",
        @SerializedName("state")
        var state: Int = -1,
        @SerializedName("type")
        var type: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("description")
        var description: String = "",
        @SerializedName("startTime")
        var startTime: String = "",
        @SerializedName("scheduledTime")
        var scheduledTime: Int = 0,
        @SerializedName("creater")
        var creater: String = "",
        @SerializedName("createrName")
        var createrName: String = "",
        @SerializedName("lastUpdateTick")
        var lastUpdateTick: Long = 0,
        @SerializedName("createTime")
        var createTime: String = ""
) : Parcelable
