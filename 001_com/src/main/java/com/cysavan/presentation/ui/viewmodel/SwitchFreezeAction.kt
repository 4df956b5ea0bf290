/*
 * Switches freeze on or off for the item identified by id in the current call session, running on
 * the IO dispatcher; with no active session the call is skipped.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import com.miriren.common.enginer.LeiaBoxEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchFreezeAction(private val onOff: Boolean,private val context: Context,private val id: String) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
            if (callSession != null) {
                callSession.switchFreeze(onOff, id)
            }
        }
    }
}
