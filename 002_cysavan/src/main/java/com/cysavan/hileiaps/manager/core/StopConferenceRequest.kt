package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

internal object StopConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        // The conference id and current number are read from MiriRenPS each time this is invoked.
        return apiService.stopConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo
        )
    }
}
