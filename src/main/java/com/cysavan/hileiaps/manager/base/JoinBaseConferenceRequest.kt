/*
 * Builds a join call for a conference code, sending the current contact's no and name from
 * SDK_CONFIG.currentInfo as they are when invoke runs. After a failed start bind these hold empty
 * strings.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import io.reactivex.Observable

/**
 * 加入会议
 */

internal class JoinBaseConferenceRequest(private val conferenceCode: String) :
    () -> Observable<ApiResponse<ConferenceRes>> {

    override fun invoke(): Observable<ApiResponse<ConferenceRes>> {
        return apiService.joinConference(
            conferenceCode, MiriRenPSManager.SDK_CONFIG.currentInfo.no,
            MiriRenPSManager.SDK_CONFIG.currentInfo.name
        )
    }

}
