package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Description: 通话关键点
 *
 */
@Parcelize
data class TargetEntity(
    @SerializedName("targetID")
    var targetID: String = "",

    @SerializedName("creater")
    var creater: String = "",

    @SerializedName("createrName")
    var createrName: String = "",

    @SerializedName("startTime")
    var startTime: String = "",

    @SerializedName("endTime")
    var endTime: String = "",

    @SerializedName("type")
    var type: String = "MiriRen.PS",

    @SerializedName("title")
    var title: String = "MiriRen.PS通话关键点",

    @SerializedName("description")
    var description: String = "MiriRen.PS通话过程中对于关键时间点的记录"

) : Parcelable
