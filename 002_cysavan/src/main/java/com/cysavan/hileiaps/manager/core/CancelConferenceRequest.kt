package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

/**
 * Tells the server the conference is cancelled, using the code held in MiriRenPS.cancelCode.
 */
internal object CancelConferenceRequest : () ->Observable<ApiResponse<Any>>{


    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.cancelConference(
            MiriRenPS.conferenceId.toString(),
            MiriRenPS.currentNo,
            MiriRenPS.sdkConfig.currentInfo.name,
            MiriRenPS.cancelCode.value
        )
    }
}
