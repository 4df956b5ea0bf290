/*
 * Reports the talking state for the config's current conference, then builds the start-conference
 * request. The request uses MiriRenPS's conference id and number plus the config's room id,
 * session id and room key.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class StartConferenceRequest(private val config: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {

        // This runs on every invoke, before the request is even built.
        EventManager.callStateTalking(config.currentConference.id)

        return apiService.startConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo,
            config.roomId,
            config.mSessionId,
            config.roomKey
        )
    }
}
