/*
 * Turns the mark feature on or off for the given id in the current call session on the IO
 * dispatcher; skipped when no call session exists.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchMarkAction(private val onOff: Boolean, private val id: String) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
            if (callSession != null) {
                callSession.switchMark(onOff, id)
            }
        }
    }
}
