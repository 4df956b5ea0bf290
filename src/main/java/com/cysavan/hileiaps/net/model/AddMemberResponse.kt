/*
 * Parcelable Gson model for an add-member result. It holds the member list and the member-number
 * string, and both default to empty.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddMemberResponse(

        @SerializedName("result")
        var result: ArrayList<MemberResponse> = arrayListOf(),         //加入的团队成员信息
        @SerializedName("memberNos")
        var memberNos: String = ""         //加入成功的成员号码
) : Parcelable
