/*
 * Parcelable record of one configuration entry: id, name, value, description and creation time.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * No field has a default, so all five must be supplied.
 */
@Parcelize
data class ConfigurationResponse(var id: Int, var name: String, var value: String, var description: String, var createTime: String) : Parcelable
