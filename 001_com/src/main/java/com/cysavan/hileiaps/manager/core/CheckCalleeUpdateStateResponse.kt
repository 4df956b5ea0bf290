/*
 * Handles the sniff poll result while the callee waits to answer. It replaces the
 * wanted-conference list, makes the first entry current and posts "callee_list_update"; it hangs
 * up when nothing is wanted.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.SniffResponse
import com.cysavan.publiclib.livedatabus.LiveDataBus

internal object CheckCalleeUpdateStateResponse : (SniffResponse?) -> Unit {
    override fun invoke(sniffResponse: SniffResponse?) = Unit.run {
        if (!CalleeRequest.waitingForAnswerState()) return@run
        CalleeRequest.checkWaitingValid = true
        CalleeRequest.waitingServerCounter = 0
        // When the state is ordered at or after CalleeConferenceComing, the call has already moved
        // on, so the list is left alone.
        if (MiriRenPS.state >= PSState.CalleeConferenceComing) return@run
        if (sniffResponse != null && sniffResponse.wanted.isNotEmpty()) {
            MiriRenPS.conferenceConfig.wantedConferences.clear()
            MiriRenPS.conferenceConfig.wantedConferences.addAll(sniffResponse.wanted)
            // Example: when the server answers with two wanted conferences, the first of them
            // becomes currentConference.
            MiriRenPS.conferenceConfig.currentConference = sniffResponse.wanted[0]
            LiveDataBus.get("callee_list_update").postValue(true)
        } else {
            CalleeRequest.hungUpComingCallFewerMembers()
        }
    }
}
