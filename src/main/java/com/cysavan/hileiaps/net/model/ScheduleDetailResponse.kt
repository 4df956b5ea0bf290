/*
 * Holds one schedule with its member and material lists, as read from JSON by Gson and passed
 * between Android components as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel code from these constructor properties, so both list element types
 * must be parcelable.
 */
@Parcelize
data class ScheduleDetailResponse(
        @SerializedName("schedule")
        var schedule: ScheduleItem = ScheduleItem(),
        @SerializedName("members")
        var members: ArrayList<ScheduleMembersResponse> = arrayListOf(),
        @SerializedName("materials")
        var materials: ArrayList<ScheduleMaterialResponse> = arrayListOf()
):Parcelable
