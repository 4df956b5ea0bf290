/*
 * Clears the current call session's data on the IO dispatcher. Does nothing when no session
 * exists.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.clearBoardData() {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance().callManager().curCallSession?.clear()
    }
}
