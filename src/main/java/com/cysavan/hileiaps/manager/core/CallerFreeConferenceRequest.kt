/*
 * Builds the free-conference API request as a no-argument function returning its Observable.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CallerFreeConferenceRequest :
    () -> Observable<ApiResponse<Any>> {
    /**
     * Argument order is conference id, then caller number.
     */
    override fun invoke() =
        apiService.freeConference(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
}
