/*
 * Parcelable data holder; all its fields default to -1 or an empty string, so a no-argument
 * instance marks every value unset.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UploadEnd(
    var id: Int = -1,
    var expire: Int = -1,
    var name: String = "",
    var state: Int = -1,
    var folderId: Int = -1,
    var fileId: Int = -1,
    var size: Int = -1,
    var web: String = "",
    var extension: String = "",
    var createTime: String = ""
): Parcelable
