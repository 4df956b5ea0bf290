/*
 * Wraps the start-conference API call, which sends the room id, session id and room key from the
 * injected config.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class StartConferenceRequest(private val conferenceConfig: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        // The talking event is emitted when invoke runs, before the request's Observable is even
        // subscribed.
        EventManager.callStateTalking(conferenceConfig.currentConference.id)
        getApiService().startConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo,
            conferenceConfig.roomId,
            conferenceConfig.mSessionId,
            conferenceConfig.roomKey
        )
    }
}
