/*
 * Holds one contact entry that Gson fills from matching JSON keys and that Parcelable lets pass
 * between Android components.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * All fields default to empty strings, which gives the class a no-argument constructor.
 */
@Parcelize
data class ContactResponse(
    @SerializedName("no")
    var no:String = "",
    @SerializedName("comment")
    var comment:String = "",
    @SerializedName("state")
    var state:String = "",
    @SerializedName("name")
    var name:String = "",
    @SerializedName("avatar")
    var avatar:String = "",
    @SerializedName("bgColor")
    var bgColor:String = "",
): Parcelable
