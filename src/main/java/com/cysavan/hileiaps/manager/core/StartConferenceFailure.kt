/*
 * Handles a failed start-conference call while the channel join has succeeded. The failure is only
 * logged, and the state still advances to CalleeConferenceTalking, so a failed start does not stop
 * the call from proceeding.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object StartConferenceFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeConferenceJoinChannelSucceeded) return@run
        if (MiriRenPS.state == PSState.CalleeConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CalleeStartConference", 2)
            MiriRenPS.instance.changeState(PSState.CalleeConferenceTalking)
        }
    }
}
