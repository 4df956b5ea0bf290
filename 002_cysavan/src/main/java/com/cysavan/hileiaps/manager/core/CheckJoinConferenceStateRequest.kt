/*
 * Builds the conference-state check for the current conference id, as a string, and the current
 * number. It clears checkWaitingValid while the request is built, before any reply arrives.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.StateResponse
import io.reactivex.Observable

internal object CheckJoinConferenceStateRequest: () -> Observable<ApiResponse<StateResponse>>{
    override fun invoke(): Observable<ApiResponse<StateResponse>> {
        CalleeRequest.checkWaitingValid = false
        return apiService
            .checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
    }
}
