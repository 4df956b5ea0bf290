/*
 * Parcelable Gson model for an account: a nullable user plus expireTick, whose constructor default
 * is -1.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AccountResponse(
        @SerializedName("user")
        var user: UserResponse?,
        @SerializedName("expireTick")
        val expireTick: Int = -1
) : Parcelable
