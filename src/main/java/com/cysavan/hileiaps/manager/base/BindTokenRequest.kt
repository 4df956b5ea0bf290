/*
 * Wraps a token fixed at construction into a call to apiService.bindByToken that yields an
 * ApiResponse of BindResponse.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BindResponse
import io.reactivex.Observable

internal class BindTokenRequest(private val token:String) :
    () -> Observable<ApiResponse<BindResponse>> {

    override fun invoke(): Observable<ApiResponse<BindResponse>> = apiService.bindByToken(token)

}
