/*
 * Builds the exit-conference request from MiriRenPS's current number and conference id. Both are
 * read each time invoke runs, so they must be set beforehand.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CallerExitConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.exitConference(MiriRenPS.currentNo, MiriRenPS.conferenceId.toString())
    }

}
