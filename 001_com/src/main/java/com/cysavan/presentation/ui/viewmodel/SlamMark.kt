/*
 * Adds a SLAM mark notification to the current call session on the IO dispatcher. Nothing happens
 * when no session is active.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun slamMark(slamMarkNotify: Sync.CSync.SlamMarkNotify) {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance().callManager().curCallSession?.addSlamMark(slamMarkNotify)
    }
}
