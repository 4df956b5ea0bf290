/*
 * Handles a failed start-conference request: if the state is still
 * CallerConferenceJoinChannelSucceeded, it logs code 2 and moves to CallerConferenceTalking, just
 * as the success handler does.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object StartConferenceOnFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CallerStartConference", 2)
            MiriRenPS.instance.changeState(PSState.CallerConferenceTalking)
        }
    }
}
