/*
 * Carries one schedule material record from Gson-parsed JSON, with keys named by @SerializedName,
 * into Android components as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so Kotlin also makes a no-argument constructor and a key absent
 * from the JSON keeps 0 or an empty string.
 */
@Parcelize
data class ScheduleMaterialResponse(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("scheduleID")
    var scheduleID: Int = 0,
    @SerializedName("memberID")
    var memberID: String = "",
    @SerializedName("storageType")
    var storageType: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("data")
    var data: String = "",
    @SerializedName("createTime")
    var createTime: String = ""
) : Parcelable
