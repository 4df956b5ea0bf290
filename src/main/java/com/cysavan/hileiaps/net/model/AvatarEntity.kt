/*
 * Holds one avatar record that Gson fills from the JSON keys named in each @SerializedName and
 * that can be passed between Android components as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and a key missing
 * from the JSON leaves that property's empty value.
 */
@Parcelize
data class AvatarEntity(
    @SerializedName("no") var no: String = "",
    @SerializedName("hasUpdate") var hasUpdate: Boolean = false,
    @SerializedName("leiaID") var leiaID:String = "",
    @SerializedName("name") var name:String = "",
    @SerializedName("comment") var comment:String = "",
    @SerializedName("avatar") var avatar:String = "",
    @SerializedName("bgColor") var bgColor:String = "",
) : Parcelable
