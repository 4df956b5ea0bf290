/*
 * Builds the exit-conference API request as a no-argument function returning its Observable.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CallerExitConferenceRequest :
    () -> Observable<ApiResponse<Any>> {
    /**
     * Reads currentNo and conferenceId anew on every invocation.
     */
    override fun invoke() =
        apiService.exitConference(MiriRenPS.currentNo, MiriRenPS.conferenceId.toString())
}
