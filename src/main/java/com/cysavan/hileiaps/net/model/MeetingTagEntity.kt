/*
 * Parcelable pairing of one TargetEntity with a TagEntity list, each defaulting to a new instance.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MeetingTagEntity(
    var target: TargetEntity = TargetEntity(),
    var tags: ArrayList<TagEntity> = arrayListOf()
) : Parcelable
