/*
 * Parcelable settings holder whose three fields all have defaults.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults are an empty up, cip 0 and cipi 5.
 */
@Parcelize
data class ConfigurationUpResponse(var up: String = "", var cip: Int = 0, var cipi: Int = 5) : Parcelable
