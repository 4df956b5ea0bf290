package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.TimeUtils

/**
 * 向数据库插入文字打点
 *
 * @param recordId 记录id
 * @param title 标记名称
 * @param description 描述名称
 * @param tick 时间
 */
suspend fun insertTextRecord(
    recordId: Long,
    title: String,
    description: String,
    tick: Long
) {
    // This has the same layout as insertMarkRecord, except for type "vr-text" and a description
    // supplied by the caller.
    val markEntity = MarkEntity()
    markEntity.markedRecordId = recordId
    markEntity.title = title
    markEntity.description = description
    markEntity.type = "vr-text"
    val currentTimeStr: String = TimeUtils.getCurTimeString()
    markEntity.clientTime = currentTimeStr
    // Creator, name and token are taken from the current MiriRenPS session when the insert runs.
    markEntity.creater = MiriRenPS.currentNo
    markEntity.createrName = MiriRenPS.currentName
    markEntity.token = MiriRenPS.sdkConfig.token
    markEntity.tick = tick
    RecordDataUtils.insertMark(markEntity)
}
