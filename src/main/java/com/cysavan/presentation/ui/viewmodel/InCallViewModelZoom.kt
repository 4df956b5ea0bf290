/*
 * Zooms the current call session's camera for a user; a nonzero engine result posts a ZOOM
 * ActionResult on the channel_operation_result bus.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.livedatabus.LiveDataBus

suspend fun InCallViewModel.zoomCamera(userId: String, ratio: Int): Int {
    var res = 0
    val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
    // With no active call session, nothing is posted and 0 is returned.
    callSession?.also {
        res = callSession.zoom(userId, ratio.toFloat())
        if (res != 0){
            LiveDataBus.get("channel_operation_result")
                .postValue(ActionResult().apply {
                    type = ActionResult.ACTION_TYPE.ZOOM
                })
        }
    }
    return res
}
