/*
 * Builds the enter-conference API Observable from MiriRenPS's current number, current name and
 * conference id. These are read when invoked, so they must be set beforehand.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse

import io.reactivex.Observable

object EnterConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() =
        apiService.enterConference(
            MiriRenPS.currentNo,
            MiriRenPS.currentName,
            MiriRenPS.conferenceConfig.currentConference.id.toString()
        )
}
