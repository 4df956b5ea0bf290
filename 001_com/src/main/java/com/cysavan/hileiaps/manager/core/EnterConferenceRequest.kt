/*
 * Wraps the enter-conference API call for the current number, name and current conference id.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object EnterConferenceRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        getApiService().enterConference(
            MiriRenPS.currentNo,
            MiriRenPS.currentName,
            MiriRenPS.conferenceConfig.currentConference.id.toString()
        )
    }
}
