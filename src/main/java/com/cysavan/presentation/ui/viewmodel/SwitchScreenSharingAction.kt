/*
 * Starts or stops screen sharing for the given id through the current call session, reached via
 * LeiaBoxUtils, on the IO dispatcher; no session means nothing happens.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchScreenSharingAction(
    private val onOff: Boolean,
    private val id: String
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val callSession = LeiaBoxUtils.getCallManager().curCallSession
            if (callSession != null) {
                callSession.switchScreenSharing(onOff, id)
            }
        }
    }
}
