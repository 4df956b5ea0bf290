/*
 * Loads a record's stored marks on the IO dispatcher and maps each one to a MarkEntity, converting
 * its tick to a string. On the main dispatcher, it hands the record id, local video path and mark
 * list to the configured navigator's video player.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.MarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RecordUploadFragment.playVideoWithMarks(record: RecordEntity) {
    val list = withContext(Dispatchers.IO) {
        RecordDataUtils.queryMarkListByRecordId(record.id)
    }
    val markList = list.map {
        MarkEntity(
            it.id,
            it.type,
            it.title,
            it.description,
            it.creater,
            it.createrName,
            it.clientTime,
            it.tick.toString(),
            it.meta,
            it.token
        )
    }

    withContext(Dispatchers.Main) {
        // If navigatorEngine is null, nothing opens and the mapped marks are discarded.
        MiriRenPS.SDKConfig.navigatorEngine?.apply {
            navigationToVideoPlayer(
                requireActivity(),
                record.id,
                record.localVideoFilePath,
                ArrayList(markList),
                false
            )
        }
    }
}
