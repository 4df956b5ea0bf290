/*
 * Clears the current call session's board data on the IO dispatcher, doing nothing when no session
 * is active.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.eraseBoardData() {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance().callManager().curCallSession?.erase()
    }
}
