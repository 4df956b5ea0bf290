/*
 * Turns annotation on or off for the current call session, making the engine call on the IO
 * dispatcher and doing nothing when no call session exists.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchBoardAction(private val onOff:Boolean,) {

    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
            if (callSession != null) {
                callSession.switchAnnotation(onOff)
            }
        }
    }
}
