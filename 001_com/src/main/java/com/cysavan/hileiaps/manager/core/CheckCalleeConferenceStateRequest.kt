/*
 * Polls the server for the current conference's state while the callee waits to enter the channel.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.StateResponse
import io.reactivex.Observable

internal object CheckCalleeConferenceStateRequest : () -> Observable<ApiResponse<StateResponse>> {
    override fun invoke() = run {
        // The flag is cleared to mark a poll in flight, and CheckCalleeStateResponse sets it back
        // to true when an answer arrives.
        CalleeRequest.checkWaitingValid = false
        getApiService().checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
    }
}
