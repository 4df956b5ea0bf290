/*
 * Polls the conference state during a joined call, using the same API call as the pre-channel
 * check.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.StateResponse
import io.reactivex.Observable

internal object CheckJoinUpdateStateRequest : () -> Observable<ApiResponse<StateResponse>> {
    override fun invoke() = run {
        CalleeRequest.checkWaitingValid = false
        getApiService().checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
    }
}
