/*
 * Builds the token bind call for the start flow. The token is taken from the Caller at the moment
 * invoke runs and passed to apiService.bindByToken.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BindResponse
import io.reactivex.Observable

internal class BindStartTokenRequest(private val caller:Caller) :
    () -> Observable<ApiResponse<BindResponse>> {

    override fun invoke(): Observable<ApiResponse<BindResponse>> = apiService.bindByToken(caller.token)

}
