/*
 * Builds the scheduleLargestTick request as a callable object; MiriRenPS.currentNo is read on
 * every invoke, so each call uses whatever number is current at that moment.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.LargestTickResponse
import io.reactivex.Observable

object CheckScheduleLargestTickProvider : () -> Observable<ApiResponse<LargestTickResponse>> {
    override fun invoke(): Observable<ApiResponse<LargestTickResponse>> {
        return apiService.scheduleLargestTick(MiriRenPS.currentNo)
    }
}
