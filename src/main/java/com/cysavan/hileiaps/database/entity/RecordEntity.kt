/*
 * Describes one recorded video as a Room row that can also be passed as a Parcelable, including
 * its times, local file, checksum and upload progress. getMarkList looks up this record's marks by
 * its id through RecordDataUtils and converts each one to the network MarkEntity.
 */
package com.cysavan.hileiaps.database.entity

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cysavan.hileiaps.database.utils.RecordDataUtils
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
) : Parcelable {
    /** The record's marks from the marks table, in the form the player takes (as they are uploaded). */
    fun getMarkList(): List<com.cysavan.hileiaps.net.model.MarkEntity> = RecordDataUtils.queryMarkListByRecordId(id).map {
        // Arguments are positional, so their order must match MarkEntity's constructor. Only tick
        // changes type, becoming a String; every other field is passed through as it is.
        com.cysavan.hileiaps.net.model.MarkEntity(it.id, it.type, it.title, it.description, it.creater, it.createrName,
            it.clientTime, it.tick.toString(), it.meta, it.token)
    }
}
