/*
 * Wraps a reply's no string and code integer from JSON, Parcelable; code defaults to 0 and no to
 * an empty string.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MemberResponse(
    @SerializedName("no")
    var no: String = "",
    @SerializedName("code")
    var code: Int = 0
) : Parcelable
