/*
 * Holds one uri string read from the JSON "uri" field, parcelable between Android components.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MetaEntity(
    @SerializedName("uri")
    var uri: String
) : Parcelable
