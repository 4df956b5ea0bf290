/*
 * Pairs a nullable ConferenceRes with an expire value, both read from one JSON object.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * conference has no default, so Kotlin callers must pass it, even if only null; expire defaults to
 * -1.
 */
@Parcelize
data class ConferenceResponse(@SerializedName("conference")
                              var conference: ConferenceRes?,

                              @SerializedName("expire")
                              var expire: Int = -1
) : Parcelable
