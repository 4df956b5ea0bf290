/*
 * Wraps the stop-conference API call for the current conference id and number.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object StopConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        getApiService().stopConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo
        )
    }
}
