/*
 * On a successful start-conference response, if the state is CallerConferenceJoinChannelSucceeded,
 * logs code 1 and changes to CallerConferenceTalking; in any other state it does nothing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

internal object StartConferenceOnSuccess : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state == PSState.CallerConferenceJoinChannelSucceeded) {
            DebugUtils.logI("CallerStartConference", 1)
            MiriRenPS.instance.changeState(PSState.CallerConferenceTalking)
        }
    }
}
