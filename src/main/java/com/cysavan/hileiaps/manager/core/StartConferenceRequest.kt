/*
 * Sends a talking call state for the current conference, then builds the start-conference API
 * Observable from the config's room and session fields.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

class StartConferenceRequest(private val conferenceConfig: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke() =
        conferenceConfig.run {
            // This event is sent while the request is being built, before any reply. It uses
            // currentConference.id, whereas the request uses MiriRenPS.conferenceId.
            EventManager.callStateTalking(currentConference.id)
            apiService.startConference(
                MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo, roomId, mSessionId, roomKey
            )
        }
}
