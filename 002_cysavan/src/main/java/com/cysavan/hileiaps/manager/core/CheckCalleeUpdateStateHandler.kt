/*
 * Handles the sniff reply that arrives while the callee waits to answer. It marks the waiting
 * check as valid again and resets waitingServerCounter, then acts only before
 * CalleeConferenceComing. A null reply or an empty wanted list hangs up the incoming call.
 * Otherwise the wanted list replaces the stored one, its first entry becomes the current
 * conference, and the callee list is told to refresh.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.SniffResponse
import com.cysavan.publiclib.livedatabus.LiveDataBus

internal object CheckCalleeUpdateStateHandler : (SniffResponse?) -> Unit{
    override fun invoke(sniffResponse: SniffResponse?) {
        if (!CalleeRequest.waitingForAnswerState()) {
            return
        }
        CalleeRequest.checkWaitingValid = true
        CalleeRequest.waitingServerCounter = 0
        if (MiriRenPS.state >= PSState.CalleeConferenceComing) {
            return
        }
        if (sniffResponse == null || sniffResponse.wanted.isEmpty()) {
            CalleeRequest.hungUpComingCallFewerMembers()
        } else {
            MiriRenPS.conferenceConfig.wantedConferences.clear()
            MiriRenPS.conferenceConfig.wantedConferences.addAll(sniffResponse.wanted)
            MiriRenPS.conferenceConfig.currentConference = sniffResponse.wanted[0]
            //更新会议列表
            LiveDataBus.get("callee_list_update").postValue(true)
        }
    }
}
