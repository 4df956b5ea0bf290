/*
 * Parcelable snapshot of one upload's progress, tied to the RecordEntity being uploaded, so it can
 * be passed between Android components.
 */
package com.cysavan.hileiaps.upload.data

import android.os.Parcelable
import com.cysavan.hileiaps.database.entity.RecordEntity
import kotlinx.android.parcel.Parcelize

/**
 * Only uploadId and record lack defaults, so every progress field starts at zero unless given.
 */
@Parcelize
data class UploadInfo @JvmOverloads constructor(
    val uploadId: String,
    val startTime: Long = 0,
    val pos: Int = 0,
    val size: Int = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val record: RecordEntity
) : Parcelable
