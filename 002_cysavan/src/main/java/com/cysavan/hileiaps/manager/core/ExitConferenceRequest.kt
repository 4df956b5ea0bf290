package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

/**
 * Takes the conference id from the injected config but the caller number from MiriRenPS.
 */
class ExitConferenceRequest(private val conferenceConfig: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke() =
        apiService.exitConference(
            MiriRenPS.currentNo,
            conferenceConfig.currentConference.id.toString()
        )
}
