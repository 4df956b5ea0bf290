/*
 * Forwards a mark notification to the current call session on the IO dispatcher; if there is no
 * session, the notification is dropped.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markOnIo(markNotify: Sync.CSync.SyncMarkNotify) {
    withContext(Dispatchers.IO) {
        val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
        callSession?.point(markNotify)
    }
}
