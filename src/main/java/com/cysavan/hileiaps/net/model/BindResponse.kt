/*
 * Carries nine string fields, each empty by default, so an instance can be built with no
 * arguments.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties.
 */
@Parcelize
data class BindResponse(
    var no: String = "",
    var name: String = "",
    var avatar: String = "",
    var token: String = "",
    var comment: String = "",
    var bgColor: String = "",
    var type: String = "",
    var createTime: String = "",
    var corpNo: String = ""
) : Parcelable
