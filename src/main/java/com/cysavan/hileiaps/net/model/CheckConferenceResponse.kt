/*
 * Wraps a list of ConferenceRes, empty by default, which Gson fills from the JSON key "items".
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckConferenceResponse(
    @field:SerializedName("items")
    var items: ArrayList<ConferenceRes> = arrayListOf()
) : Parcelable
