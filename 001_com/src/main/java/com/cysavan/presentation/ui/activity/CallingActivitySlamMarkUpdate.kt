package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.Sync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallingActivity.processSlamMarkUpdate(notify: Sync.CSync.DrawRevokeNotify) {
    // The caller suspends until the update has run on the main dispatcher.
    withContext(Dispatchers.Main) {
        applySlamMarkUpdate(notify)
    }
}
