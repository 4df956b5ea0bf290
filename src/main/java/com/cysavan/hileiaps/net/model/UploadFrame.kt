/*
 * Parcelable pair of pos and size, both -1 unless supplied.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UploadFrame(
    var pos: Int = -1,
    var size: Int = -1
): Parcelable
