/*
 * Carries a userId and userName pair decoded from JSON, Parcelable so it can be passed between
 * components; both default to empty strings.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MemberResultResponse(
    @SerializedName("userId")
    var userId: String = "",
    @SerializedName("userName")
    var userName: String = ""
) : Parcelable
