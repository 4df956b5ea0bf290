/*
 * Parcelable page of contacts: a total count plus the list of items.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Gson maps the JSON keys total and items; both fields default, to 0 and an empty list.
 */
@Parcelize
data class ContactListResponse(@SerializedName("total") var total: Int = 0, @SerializedName("items") var items:  ArrayList<ContactResponse> = arrayListOf()) : Parcelable
