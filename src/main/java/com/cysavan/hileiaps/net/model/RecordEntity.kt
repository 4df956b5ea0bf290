/*
 * Carries one record's creator, time span, type, title, description and uri as parcelable strings.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so a no-argument constructor exists.
 */
@Parcelize
data class RecordEntity(
    val targetID: String="",
    val creater: String="",
    val createrName: String="",
    val startTime: String="",
    val endTime: String="",
    val type: String="",
    val title: String="",
    val description: String="",
    val uri: String="",
) : Parcelable
