/*
 * Maps one organization record from JSON onto a parcelable object.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Each field defaults to an empty string when the constructor gets no value for it.
 */
@Parcelize
data class OrganizationResponse(
    @SerializedName("no")
    var no: String = "",

    @SerializedName("parentNo")
    var parentNo: String = "",

    @SerializedName("comment")
    var comment: String = "",

    @SerializedName("name")
    var name: String = ""
) : Parcelable
