/*
 * Models a search tag as the server's JSON sends it, binding each property to its JSON key with
 * SerializedName so the Kotlin names can change without breaking parsing. Being Parcelable, a tag
 * can be passed between Android components, and it converts itself into a MarkEntity for code that
 * works with marks.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcelable code from the constructor properties, so adding, removing or
 * reordering a property changes what is written to and read from the parcel.
 */
@Parcelize
data class SearchTagEntity(
    @SerializedName("id")
    val id: Long,
    @SerializedName("tid")
    val tid: Long? = null,
    @SerializedName("type")
    val type: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("creater")
    val creater: String? = null,
    @SerializedName("createrName")
    val createrName: String? = null,
    @SerializedName("countryCode3")
    val countryCode3: String? = null,
    @SerializedName("region")
    val region: String? = null,
    @SerializedName("province")
    val province: String? = null,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("description")
    val description: String = "",
    @SerializedName("tick")
    val tick: Int = 0,
    @SerializedName("meta")
    val meta: String = "",
    @SerializedName("userData1")
    val userData1: String? = null,
    @SerializedName("userData2")
    val userData2: String? = null,
    @SerializedName("userData3")
    val userData3: String? = null,
    @SerializedName("token")
    val token: String = "",
    @SerializedName("createTime")
    val createTime: String? = null
) : Parcelable {
    /**
     * Only the tag's content fields carry over: id takes id, not tid, and location fields are
     * dropped. Tick becomes text, so 0 maps to "0".
     */
    fun toMarkEntity(): MarkEntity {
        // Besides the location fields, tid and the three userData fields are not copied;
        // createTime goes to clientTime as is, so null stays null.
        return MarkEntity(
            id = id,
            type = type,
            title = title,
            description = description,
            creater = creater,
            createrName = createrName,
            clientTime = createTime,
            tick = tick.toString(),
            meta = meta,
            token = token,
        )
    }
}
