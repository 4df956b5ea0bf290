/*
 * Requests apiService.scheduleLargestTick for MiriRenPS.currentNo, reading the number on each
 * invoke. The LargestTickResponse result is returned as an Observable for the caller to handle.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.LargestTickResponse
import io.reactivex.Observable

internal object ScheduleLargestTickRequest : () -> Observable<ApiResponse<LargestTickResponse>> {

    override fun invoke(): Observable<ApiResponse<LargestTickResponse>> {
        return apiService.scheduleLargestTick(MiriRenPS.currentNo)
    }

}
