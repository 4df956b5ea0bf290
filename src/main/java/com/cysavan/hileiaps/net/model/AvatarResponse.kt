/*
 * Carries the avatar fields of a server reply, mapped by Gson and passable between Android
 * components as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Unlike AvatarEntity, no property has a default, and there are no hasUpdate or leiaID fields, so
 * Kotlin callers must supply all five values.
 */
@Parcelize
data class AvatarResponse(@SerializedName("no")var no: String,
                          @SerializedName("comment") var comment: String,
                          @SerializedName("name") var name: String,
                          @SerializedName("avatar") var avatar: String,
                          @SerializedName("bgColor") var bgColor: String
) : Parcelable
