/*
 * Builds the free-account request for MiriRenPS's current number, which is read each time invoke
 * runs.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CallerFreeAccountRequest : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.freeAccount(MiriRenPS.currentNo)
    }

}
