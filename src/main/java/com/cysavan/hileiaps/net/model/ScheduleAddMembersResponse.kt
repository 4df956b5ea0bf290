/*
 * Gson model of an add-members reply: member ID, numeric id, return code and comment.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * SerializedName fixes each JSON key, so renaming a property does not change parsing.
 */
@Parcelize
data class ScheduleAddMembersResponse(
    @SerializedName("memberID") var memberID: String="",
    @SerializedName("id") var id: Int=0,
    @SerializedName("retCode") var retCode: String="",
    @SerializedName("comment") var comment: String=""
):Parcelable
