/*
 * Holds one conference member's record as decoded from JSON. Each property is bound by
 * @SerializedName to the JSON key of the same name. The class is Parcelable, so a record can be
 * put into an Intent or Bundle. Times are kept as raw strings, and nothing here parses them.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Ids,
 * state and videoTransportMark default to -1, and text fields default to an empty string.
 */
@Parcelize
data class MemberRes(
    @SerializedName("id")
    var id: Int = -1,
    @SerializedName("conferenceID")
    var conferenceID: Int = -1,
    @SerializedName("addTime")
    val addTime: String = "",
    @SerializedName("enterTime")
    val enterTime: String = "",
    @SerializedName("exitTime")
    val exitTime: String = "",
    @SerializedName("startTime")
    val startTime: String? = "",
    @SerializedName("endTime")
    val endTime: String? = "",
    @SerializedName("memberID")
    val memberID: String = "",
    @SerializedName("memberName")
    val memberName: String = "",
    @SerializedName("callerID")
    val callerID: String = "",
    @SerializedName("leiaID")
    val leiaID: String = "",
    @SerializedName("state")
    val state: Int = -1,
    @SerializedName("videoTransportMark")
    val videoTransportMark: Int = -1,
    @SerializedName("videoUrl")
    var videoUrl: String? = "",

    @SerializedName("createTime")
    var createTime: String? = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("avatar")
    var avatar: String = "",

    @SerializedName("uuid")
    var uuid: String? = "",

    @SerializedName("sniffTime")
    var sniffTime: String? = "",

    ) : Parcelable
