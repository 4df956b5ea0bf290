/*
 * Parcelable configuration reply pairing a list of hidden tool names with nested settings in
 * other.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * toolsHidden defaults to an empty list, so only other must be given.
 */
@Parcelize
data class ConfigurationCallResponse(var toolsHidden: ArrayList<String> = arrayListOf(), var other: ConfigurationUpResponse) : Parcelable
