/*
 * Turns the current call session's board on or off on the IO dispatcher; without a session nothing
 * happens.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleBoard(onOff: Boolean) {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance().callManager().curCallSession?.switchBoard(onOff)
    }
}
