/*
 * Carries one schedule member record from Gson-parsed JSON, with keys named by @SerializedName,
 * into Android components as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A key absent from the JSON keeps its default, and state and deleteMark fall back to -1 rather
 * than 0, so a missing value differs from a sent zero.
 */
@Parcelize
data class ScheduleMembersResponse(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("scheduleID")
    var scheduleID: Int = 0,
    @SerializedName("state")
    var state: Int = -1,
    @SerializedName("deleteMark")
    var deleteMark: Int = -1,
    @SerializedName("memberID")
    var memberID: String = "",
    @SerializedName("memberName")
    var memberName: String = "",
    @SerializedName("createTime")
    var createTime: String = ""
) : Parcelable
