/*
 * Holds a user's identity, which Gson fills from the JSON keys named in SerializedName. Parcelize
 * makes it Parcelable, so it can be passed in Android Bundles or Intents.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserResponse(
    /**
     *  用户id
     */
    @SerializedName("id")
    var id: Int = -1,

    /**
     *  邮箱-用户名
     */
    @SerializedName("email")
    val email: String = "",
    /**
     *  手机号-用户名
     */
    @SerializedName("mobile")
    val mobile: String = "",
    /**
     * 别名-用户名
     */
    @SerializedName("loginName")
    val loginName: String = "",

    /**
     * 用户uuid
     */
    @SerializedName("uuid")
    var uuid: String? = "",

) : Parcelable
