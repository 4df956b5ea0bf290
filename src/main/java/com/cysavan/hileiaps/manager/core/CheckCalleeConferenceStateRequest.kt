/*
 * Has the same body as CheckJoinConferenceStateRequest: it clears checkWaitingValid, then asks for
 * the state of the current conference id, as a string, for the current number.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.StateResponse
import io.reactivex.Observable

internal object CheckCalleeConferenceStateRequest : () -> Observable<ApiResponse<StateResponse>>{
    override fun invoke(): Observable<ApiResponse<StateResponse>> {
        CalleeRequest.checkWaitingValid = false
        return apiService
            .checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
    }
}
