/*
 * Wraps a conference id, held as a string, into an apiService.getConferenceDetail call that yields
 * a ConferenceRes. ConferenceDetailSuccess turns that kind of result into a PSConferenceModel.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import io.reactivex.Observable

/**
 * 会议详细信息
 */

internal class ConferenceDetailRequest(private val conferenceId:String) :
    () -> Observable<ApiResponse<ConferenceRes>> {

    override fun invoke(): Observable<ApiResponse<ConferenceRes>> {
        return apiService.getConferenceDetail(conferenceId)
    }

}
