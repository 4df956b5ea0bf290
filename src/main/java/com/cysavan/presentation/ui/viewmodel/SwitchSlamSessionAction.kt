/*
 * Switches the slam mark for the given id on the current call session on the caller's thread,
 * ignoring a missing session.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.enginer.LeiaBoxEngine

internal class SwitchSlamSessionAction(private val onOff: Boolean, private val id: String) {
    operator fun invoke() {
        val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
        if (callSession != null) {
            callSession.switchSlamMark(onOff, id)
        }
    }
}
