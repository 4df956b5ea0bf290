package com.cysavan.hileiaps.database.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "record_table")
@Parcelize
data class RecordEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var title: String = "",
    var category: String = "",
    var startTime: String = "",
    var startTimeLong:Long = 0,
    var endTime: String = "",
    var endTimeLong:Long = 0,
    var duration: Long = 0,//记录时长
    var localVideoFilePath: String = "",
    var fileMd5String: String = "",
    var uploadStatus: Int = 0,
    var creater: String = "",//创建人
    var createrName: String = "", //创建人名称
    var uploadedBytes: Long = 0, //已经上传字节数
    var totalBytes: Long = 0, //视频总字节数
    var uploadTime: Long = 0,
    var targetId: String = "",
    var markCount:Int = 0, //标记数量
    var videoUri: String = ""
) : Parcelable
