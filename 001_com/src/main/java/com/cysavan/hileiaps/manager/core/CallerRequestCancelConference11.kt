/*
 * Builds the cancel-conference request for the conference held by the given ConferenceConfig. It
 * sends the conference id as text along with the current number, SDK caller name and cancel code,
 * all read when invoke runs.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal class CallerRequestCancelConference11(private val thisRun: ConferenceConfig)  : Function0<Observable<ApiResponse<Any>>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        return getApiService().cancelConference(thisRun.currentConference.id.toString(),
         MiriRenPS.currentNo,MiriRenPS.SDKConfig.currentInfo.name,MiriRenPS.cancelCode.value)
    }
}
