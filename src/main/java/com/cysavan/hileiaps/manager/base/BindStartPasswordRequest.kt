/*
 * Builds the password bind call for the start flow from a Caller. The user and password are read
 * when invoke runs, and the password is sent as its MD5Utils.md5 hash.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.publiclib.utils.encrypt.MD5Utils
import io.reactivex.Observable

internal class BindStartPasswordRequest(private val caller:Caller) :
    () -> Observable<ApiResponse<BindResponse>> {

    override fun invoke(): Observable<ApiResponse<BindResponse>> {
        return apiService.bindByPassword(
            caller.user,
            MD5Utils.md5(caller.password)
        )
    }

}
