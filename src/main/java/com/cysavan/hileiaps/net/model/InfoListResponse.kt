/*
 * Wraps the contacts Gson reads from the JSON array items, as a Parcelable.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InfoListResponse(
    @SerializedName("items")
    var items:ArrayList<ContactResponse> = arrayListOf(),

): Parcelable
