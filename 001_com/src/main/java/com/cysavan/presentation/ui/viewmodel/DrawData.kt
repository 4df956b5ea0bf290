/*
 * Passes a drawing notification to the current call session on the IO dispatcher; with no active
 * session the message is dropped.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.drawData(msg: Sync.CSync.DrawDataWebNotify) {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance()
            .callManager().curCallSession?.draw(msg)
    }
}
