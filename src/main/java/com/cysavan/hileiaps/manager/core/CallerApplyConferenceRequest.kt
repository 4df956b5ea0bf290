/*
 * Builds the conference-apply request from the caller state held in MiriRenPS.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceResponse
import io.reactivex.Observable

/**
 * mDataList must hold String values in slots 0, 1 and 2 when this runs; a shorter list throws
 * IndexOutOfBoundsException and a non-String entry throws ClassCastException.
 */
internal val applyConferenceRequest: () -> Observable<ApiResponse<ConferenceResponse>> = {
    apiService.applyConference(
        MiriRenPS.currentNo, MiriRenPS.currentName,
        MiriRenPS.conferenceConfig.mDataList[0] as String, MiriRenPS.conferenceConfig.mDataList[1] as String, MiriRenPS.conferenceConfig.mDataList[2] as String,
        MiriRenPS.conferenceConfig.autoAnswerString,
        MiriRenPS.conferenceConfig.callResolution, MiriRenPS.conferenceConfig.scheduleCode
    )
}
