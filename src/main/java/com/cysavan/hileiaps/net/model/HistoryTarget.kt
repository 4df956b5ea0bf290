/*
 * Parcelable value pairing a title and time text with a mark count.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HistoryTarget(
    var title: String= "",
    var time:  String= "",
    var markCount: Int= 0,
): Parcelable
