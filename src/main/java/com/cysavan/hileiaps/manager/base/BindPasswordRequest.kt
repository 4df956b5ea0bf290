/*
 * Builds the password bind call for a fixed user and password. The password is hashed with
 * MD5Utils.md5 before it is passed to apiService.bindByPassword.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.publiclib.utils.encrypt.MD5Utils
import io.reactivex.Observable

internal class BindPasswordRequest(private val user: String, private val password: String) :
    () -> Observable<ApiResponse<BindResponse>> {

    override fun invoke(): Observable<ApiResponse<BindResponse>> {
        return apiService.bindByPassword(
            user,
            MD5Utils.md5(password)
        )
    }

}
