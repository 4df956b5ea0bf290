/*
 * Carries one search target parsed by Gson, each property bound to its JSON key by
 * @SerializedName, and passable between Android components as a Parcelable. Non-null fields
 * default to -1, empty strings or an empty tags list, and optional ones default to null.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize serializes every constructor property, so each MarkEntity in tags must itself be
 * parcelable.
 */
@Parcelize
data class SearchTargetEntity(
    @SerializedName("id")
    var id: Long = -1,

    @SerializedName("targetID")
    var targetID: String = "",

    @SerializedName("type")
    var type: String = "",

    @SerializedName("title")
    var title: String = "",

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("uri")
    var uri: String? = null,

    @SerializedName("token")
    var token: String? = null,

    @SerializedName("creater")
    var creater: String = "",

    @SerializedName("createrName")
    var createrName: String = "",

    @SerializedName("startTime")
    var startTime: String = "",

    @SerializedName("endTime")
    var endTime: String = "",

    @SerializedName("userData1")
    var userData1: String? = null,

    @SerializedName("userData2")
    var userData2: String? = null,

    @SerializedName("userData3")
    var userData3: String? = null,

    // 创建时间
    @SerializedName("createTime")
    var createTime: String? = null,

    @SerializedName("tags")
    var tags: ArrayList<MarkEntity> = arrayListOf(),
) : Parcelable
