/*
 * Parcelable user record; @Parcelize generates the parcel code, and every field defaults to an
 * empty string.
 */
package com.cysavan.hileiaps.manager.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Caller(
        var userID: String = "",
        var name: String = "",
        var user: String = "",
        var password: String = "",
        var token: String = ""
) : Parcelable
