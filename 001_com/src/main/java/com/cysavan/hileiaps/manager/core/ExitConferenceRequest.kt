/*
 * Wraps the exit-conference API call and reads the conference id from the injected config rather
 * than the global one.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class ExitConferenceRequest(private val conferenceConfig: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {

    override fun invoke() = run {
        getApiService().exitConference(
            MiriRenPS.currentNo,
            conferenceConfig.currentConference.id.toString()
        )
    }
}
