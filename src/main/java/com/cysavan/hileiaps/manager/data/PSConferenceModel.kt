/*
 * Conference record that Android can pass between components as a Parcelable.
 */
package com.cysavan.hileiaps.manager.data

import android.os.Parcelable
import com.cysavan.hileiaps.net.model.MemberRes
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties; members starts as an empty
 * list.
 */
@Parcelize
data class PSConferenceModel(
    var id: Int,//会议id
    var code: String,//会议号
    var state: Int,//会议状态
    var startTime: String,//开始时间
    var endTime: String,//结束时间
    var createTime: String,//创建时间
    val creater: String,//创建者
    var members:ArrayList<MemberRes> = arrayListOf()
):Parcelable
