/*
 * Wraps the JSON "items" array of organizations in a parcelable object.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The items list starts empty when the constructor gets no argument.
 */
@Parcelize
data class OrganizationListResponse(
    @SerializedName("items")
    var items: ArrayList<OrganizationResponse> = ArrayList()
) : Parcelable
