/*
 * Builds a MarkEntity of type "vr-point" for a record and tick, with an empty description, the
 * current client time, and the creator and token of the current MiriRenPS session, then saves it
 * through RecordDataUtils.insertMark from a coroutine.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.TimeUtils

/**
 * 向数据库插入打点
 *
 * @param recordId 记录id
 * @param title 标记名称
 * @param tick 时间
 */
suspend fun insertMarkRecord(recordId: Long, title: String, tick: Long) {
    val markEntity = MarkEntity()
    markEntity.markedRecordId = recordId
    markEntity.title = title
    markEntity.description = ""
    // insertTextRecord uses "vr-text" here, which is how the two kinds of mark differ.
    markEntity.type = "vr-point"
    val currentTimeStr: String = TimeUtils.getCurTimeString()
    markEntity.clientTime = currentTimeStr
    markEntity.creater = MiriRenPS.currentNo
    markEntity.createrName = MiriRenPS.currentName
    markEntity.token = MiriRenPS.sdkConfig.token
    markEntity.tick = tick
    RecordDataUtils.insertMark(markEntity)
}
