/*
 * Mutable, parcelable mark record; each field has a default, with id starting at -1 and tick at
 * "0".
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MarkEntity(
    var id: Long = -1L,
    var type: String = "",
    var title: String = "",
    var description: String = "",
    var creater: String? = null,
    var createrName: String? = null,
    var clientTime: String? = null,
    var tick: String = "0",
    var meta: String? = null,
    var token: String = ""
) : Parcelable
