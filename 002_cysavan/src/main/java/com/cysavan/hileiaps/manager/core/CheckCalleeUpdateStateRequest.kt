/*
 * Starts the sniff poll for the current number. checkWaitingValid is cleared here, and
 * CheckCalleeUpdateStateHandler sets it back to true when a reply comes while still waiting.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.SniffResponse
import io.reactivex.Observable

internal object CheckCalleeUpdateStateRequest : () -> Observable<ApiResponse<SniffResponse>>{
    override fun invoke(): Observable<ApiResponse<SniffResponse>> {
        CalleeRequest.checkWaitingValid = false
        return apiService.sniffConference(MiriRenPS.currentNo)
    }
}
