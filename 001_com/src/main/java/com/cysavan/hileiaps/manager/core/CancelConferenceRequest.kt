/*
 * Wraps the cancel-conference API call. It sends the conference id, current number, SDK user name
 * and the numeric value of the current cancelCode.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CancelConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        getApiService().cancelConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo,
            MiriRenPS.SDKConfig.currentInfo.name,
            MiriRenPS.cancelCode.value
        )
    }
}
