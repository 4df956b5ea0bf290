/*
 * Handles a failed start-conference request: if the caller had joined the channel, it logs and
 * still moves the state to CallerConferenceTalking.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerStartConferenceError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        // In any other state the error is ignored.
        if (MiriRenPS.state == PSState.CallerConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CallerStartConference", 2)
            //开始通话 失败
            MiriRenPS.instance.changeState(PSState.CallerConferenceTalking)
        }
    }
}
