/*
 * Carries one conference record between the JSON layer and Android components. Gson fills each
 * property from the JSON key named in its @SerializedName, and @Parcelize lets the object travel
 * inside a Parcel, such as an Intent extra. Every constructor parameter has a default, so Kotlin
 * code can build an instance with no arguments: id starts at -1, autoAnswer at "1", and lists
 * start empty. id, autoAnswer, videoTransportMark, videoUrl, comment, setting and members are var,
 * so they can change after parsing. The other properties are fixed once built.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConferenceRes(@SerializedName("id")
                         var id: Int = -1,
                         @SerializedName("code")
                         val code: String = "",
                         @SerializedName("channelID")
                         val channelID: String? = "",
                         @SerializedName("groupID")
                         val groupID: String? = "",
                         @SerializedName("channelKey")
                         val channelKey: String? = "",
                         @SerializedName("state")
                         val state: Int = 0,
                         @SerializedName("extCode")
                         val extCode: Int = 0,
                         @SerializedName("startTime")
                         val startTime: String = "",
                         @SerializedName("endTime")
                         val endTime: String = "",
                         @SerializedName("userData1")
                         val userData1: String? = "",
                         @SerializedName("userData2")
                         val userData2: String? = "",
                         @SerializedName("userData3")
                         val userData3: String? = "",
                         @SerializedName("autoAnswer")
                         var autoAnswer: String = "1",
                         @SerializedName("videoTransportMark")
                         var videoTransportMark: Int = 0,
                         @SerializedName("videoUrl")
                         var videoUrl: String? = "",
                         @SerializedName("comment")
                         var comment: String? = "",
                         @SerializedName("creater")
                         val creater: String = "",
                         @SerializedName("createTime")
                         val createTime: String = "",
                         @SerializedName("setting")
                         var setting: SettingRes? = null,
                         @SerializedName("members")
                         var members: ArrayList<MemberRes> = arrayListOf()
) : Parcelable
