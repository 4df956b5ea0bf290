/*
 * Holds a resolution setting read from JSON, defaulting to 100, passable as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SettingRes(
    @SerializedName("resolution")
    var resolution: Int? = 100
) : Parcelable
