/*
 * Holds a conference ID and employee number as a no-argument function; each invoke asks the API
 * service for a state-check Observable for them.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.StateResponse

import io.reactivex.Observable

class CheckConferenceStateRequest(private val conferenceId: String, private val employeeNo: String) : (() -> Observable<ApiResponse<StateResponse>>) {

    override fun invoke(): Observable<ApiResponse<StateResponse>> {
        return apiService.checkConferenceState(
            conferenceId, employeeNo
        )
    }
}
