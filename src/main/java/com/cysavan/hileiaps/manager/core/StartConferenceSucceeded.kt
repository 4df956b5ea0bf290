/*
 * On a start-conference reply in CalleeConferenceJoinChannelSucceeded, it logs and moves to
 * CalleeConferenceTalking through changeState. Replies that arrive in any other state are ignored.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

object StartConferenceSucceeded : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state != PSState.CalleeConferenceJoinChannelSucceeded) return
        if (MiriRenPS.state == PSState.CalleeConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CalleeStartConference", 2)
            MiriRenPS.instance.changeState(PSState.CalleeConferenceTalking)
        }
    }
}
