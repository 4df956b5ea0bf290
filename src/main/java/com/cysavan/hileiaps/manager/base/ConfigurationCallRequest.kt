/*
 * Calls apiService.getConfigurationCall with no parameters. As a stateless object, it can be
 * invoked any number of times and returns a fresh Observable each time.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationCallResponse
import io.reactivex.Observable

/**
 * 获取配置文件请求
 */

internal object ConfigurationCallRequest :
    () -> Observable<ApiResponse<ConfigurationCallResponse>> {

    override fun invoke(): Observable<ApiResponse<ConfigurationCallResponse>> {
        return apiService.getConfigurationCall()
    }

}
