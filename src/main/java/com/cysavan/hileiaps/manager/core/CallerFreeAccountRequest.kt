/*
 * Builds the free-account API request as a no-argument function returning its Observable.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import io.reactivex.Observable

internal object CallerFreeAccountRequest :
    () -> Observable<ApiResponse<Any>> {
    /**
     * Passes only currentNo, read at each call.
     */
    override fun invoke() =
        apiService.freeAccount(MiriRenPS.currentNo)
}
