/*
 * Handles the result of the callee's conference-state poll. It acts only while the callee waits to
 * enter the channel, and it hangs up when the conference is no longer usable.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.enums.ConferenceState
import com.cysavan.hileiaps.net.model.StateResponse

internal object CheckCalleeStateResponse : (StateResponse?) -> Unit {
    override fun invoke(stateResponse: StateResponse?) = Unit.run {
        if (!CalleeRequest.waitingForEnterChannelState()) return@run
        CalleeRequest.checkWaitingValid = true
        // A successful answer resets the server-wait counter, so earlier failures are forgotten.
        CalleeRequest.waitingServerCounter = 0
        stateResponse?.let {
            when (it.conference.state) {
                ConferenceState.ConferenceStateCreate.value,
                ConferenceState.ConferenceStateMembersReady.value,
                ConferenceState.ConferenceStateTalking.value -> {
                    // A live conference with fewer than two members means the caller is gone; with
                    // two or more, nothing changes.
                    if (it.conference.members.size < 2) {
                        CalleeRequest.hungUpComingCallFewerMembers()
                    }
                }
                // A cancelled conference takes the cancel path rather than the hang-up path.
                ConferenceState.ConferenceStateCancelled.value -> {
                    CalleeRequest.comingCallCancel()
                }
                else -> CalleeRequest.hungUpComingCallFewerMembers()
            }
        } ?: CalleeRequest.hungUpComingCallFewerMembers()
    }
}
