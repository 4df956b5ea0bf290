/*
 * Polls the server for conferences that want the current number. It marks the poll in flight
 * before the request is sent.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.SniffResponse
import io.reactivex.Observable

internal object CheckCalleeUpdateStateRequest : () -> Observable<ApiResponse<SniffResponse>> {
    override fun invoke() = run {
        CalleeRequest.checkWaitingValid = false
        getApiService().sniffConference(MiriRenPS.currentNo)
    }
}
