/*
 * Builds the start-conference call from the stored current conference id as a string, the current
 * contact's no, and the room id, session id and room key of the given ConferenceConfig. The id in
 * CONFERENCE_CONFIG must be set beforehand, for example by CheckSelfInConferenceSuccess.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class StartConferenceRequest(private val config: ConferenceConfig) :
    () -> Observable<ApiResponse<Any>> {

    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.startConference(
            MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id.toString(),
            MiriRenPSManager.SDK_CONFIG.currentInfo.no,
            config.roomId, config.mSessionId, config.roomKey
        )
    }

}
