/*
 * Row type for mark_table, with one mark tied to a record by markedRecordId. It is Parcelable so
 * it can be passed in a Bundle or Intent.
 */
package com.cysavan.hileiaps.database.entity

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import kotlinx.android.parcel.Parcelize

/**
 * Leaving id at 0 makes Room generate the key on insert.
 */
@Parcelize
@Entity(tableName = "mark_table")
data class MarkEntity(

    @PrimaryKey(autoGenerate = true)
    var id:Long=0,  //id
    var markedRecordId:Long=0,
    var type:String="",  //类型
    var title: String = "",  //标题
    var description: String = "",//描述
    var creater: String = "",  //创建人
    var createrName: String = "",  //创建人
    var clientTime: String = "",  //创建的客户端时间
    var tick: Long = 0,  //录时的时间


    var meta: String? = null,//时间点




    var token: String = "",  //token



) : Parcelable
