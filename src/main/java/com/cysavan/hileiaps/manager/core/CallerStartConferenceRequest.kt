/*
 * Builds the start-conference request from a ConferenceConfig: reports the talking state via
 * EventManager, then calls the API with room, session and key.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class CallerStartConferenceRequest(private val config: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        // Sent on each invocation, whatever the request later returns.
        EventManager.callStateTalking(config.currentConference.id)
        return apiService.startConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo, config.roomId, config.mSessionId, config.roomKey
        )
    }
}
