/*
 * Builds the apply-conference request Observable from the caller's current number and name and
 * several conference config values, reading every value at the moment invoke runs.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceResponse
import io.reactivex.Observable

internal object CallerRequestApplyConference1 : Function0<Observable<ApiResponse<ConferenceResponse>>> {
    override fun invoke(): Observable<ApiResponse<ConferenceResponse>> {
        return getApiService().applyConference(
                MiriRenPS.currentNo, MiriRenPS.currentName,
                MiriRenPS.getConferenceConfig().mDataList[0] as String,MiriRenPS.getConferenceConfig().mDataList[1] as String,
                MiriRenPS.getConferenceConfig().mDataList[2] as String,
                MiriRenPS.getConferenceConfig().autoAnswerString,
                MiriRenPS.getConferenceConfig().callResolution,MiriRenPS.getConferenceConfig().scheduleCode
        )
    }
}
