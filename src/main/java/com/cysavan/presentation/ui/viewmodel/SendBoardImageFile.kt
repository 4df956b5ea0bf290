/*
 * Sends the file at path as a file message of kind 1 through the current call session on the IO
 * dispatcher. Skipped without a session.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadBoardImage(path: String) {
    withContext(Dispatchers.IO) {
        LeiaBoxEngine.getInstance().callManager().curCallSession?.sendFileMessage(1, path)
    }
}
