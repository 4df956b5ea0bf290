/*
 * Handles a failed start-conference call, but only in CalleeConferenceJoinChannelSucceeded. It
 * logs and still moves to CalleeConferenceTalking, the same outcome as StartConferenceSucceeded,
 * so a failure here does not stop the call.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

object StartConferenceFailed : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CalleeConferenceJoinChannelSucceeded) return
        if (MiriRenPS.state == PSState.CalleeConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CalleeStartConference", 2)
            MiriRenPS.instance.changeState(PSState.CalleeConferenceTalking)
        }
    }
}
