/*
 * Handles the conference-state poll while the callee is joined. It keeps the call only while the
 * conference is live and has at least two members.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.enums.ConferenceState
import com.cysavan.hileiaps.net.model.StateResponse

internal object CheckJoinStateResponse : (StateResponse?) -> Unit {

    override fun invoke(stateResponse: StateResponse?) = Unit.run {
        if (!CalleeRequest.inJoinState()) return@run
        CalleeRequest.checkWaitingValid = true
        // A reply of any kind clears the failure streak that CheckJoinStateFailure counts.
        CalleeRequest.waitingServerCounter = 0
        stateResponse?.let {
            when (it.conference.state) {
                ConferenceState.ConferenceStateCreate.value,
                ConferenceState.ConferenceStateMembersReady.value,
                ConferenceState.ConferenceStateTalking.value -> {
                    // Example: a talking conference that has one member left hangs up here.
                    if (it.conference.members.size < 2) {
                        CalleeRequest.hungUpJoinCallFewerMembers()
                    }
                }
                else -> {
                    CalleeRequest.hungUpJoinCallFewerMembers()
                }
            }
        } ?: CalleeRequest.hungUpJoinCallFewerMembers()
    }
}
