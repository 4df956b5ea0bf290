/*
 * Builds the free-conference request. The conference id is passed first and the current number
 * second, and both are read from MiriRenPS each time invoke runs.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object FreeConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.freeConference(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
    }
}
