/*
 * Models a tag for JSON through Gson and for Parcel transfer, with each field keyed by its own
 * name.
 */
package com.cysavan.hileiaps.net.model

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Type starts as system, tick and token as empty strings, and meta as null; the other five fields
 * have no default and must be given.
 */
@Parcelize
data class TagEntity(
        @SerializedName("type") var type: String = "system",
        @SerializedName("title") var title: String,
        @SerializedName("description") var description: String,
        @SerializedName("creater") var creater: String,
        @SerializedName("createrName") var createrName: String,
        @SerializedName("clientTime") var clientTime: String,
        @SerializedName("tick") var tick: String = "",
        @SerializedName("meta") var meta: String? = null,

        @SerializedName("token") var token: String = ""
) : Parcelable
