/*
 * Sends the cancel request for the caller's current conference.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

/**
 * The conference id comes from the config passed in, while the number, name and cancelCode are
 * read from MiriRenPS at invoke time, so cancelCode must be set before this runs.
 */
internal class CallerCancelConferenceRequest(private val config: ConferenceConfig) : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.cancelConference(config.currentConference.id.toString(),
            MiriRenPS.currentNo, MiriRenPS.sdkConfig.currentInfo.name, MiriRenPS.cancelCode.value)
    }
}
