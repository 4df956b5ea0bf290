/*
 * Retries a request once when the server reports an expired token inside an HTTP 200 JSON body,
 * refreshing the token first if needed. The response code field retCode 401 triggers the logic.
 * Whether a refresh happens depends on comparing the stored refreshTokenTime with the current
 * time. The refreshed or current token is read back from SpUtil and placed on the retried request
 * as access_token. Both public methods are synchronized on the same instance, so calls through one
 * interceptor run one at a time.
 */
package com.cysavan.hileiaps.net.interceptor

import android.text.TextUtils
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.upload.net.getApiRecordService
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpUtil
import com.cysavan.publiclib.utils.StringUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.Objects

class RefreshTokenInterceptor : Interceptor {

    /**
     * Runs the refresh call on the calling thread. Only retCode 0 with non-null data overwrites
     * the stored accessToken. The result is returned either way, or null when the body is absent.
     */
    @Synchronized
    fun synchronizationRefreshToken(): ApiResponse<String>? {
        val apiRecordService = getApiRecordService()
        val accessToken = SpUtil.getInstance(LeiaBoxUtils.getContext()).accessToken
        val call = apiRecordService.refreshToken(accessToken)
        val execute = call.execute()
        val result = execute.body() as ApiResponse<String>?
        if (result != null && result.retCode == 0) {
            result.data?.let {
                SpUtil.getInstance(LeiaBoxUtils.getContext()).accessToken = it
            }
        }

        return result
    }

    @Synchronized
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()  //get server request
        var response = chain.proceed(originRequest) // get server  response

        // Logout requests skip the expiry check and are returned as they are.
        if (originRequest.url.toString().contains("logout")) {
            return response
        }
        // Token expiry is signalled by retCode in the JSON body, so only HTTP 200 responses are
        // parsed.
        if (response.code == 200) {
            if (Objects.requireNonNull(response.body) != null) {

                val responseBodyString = getResponseBody(response.body!!)
                DebugUtils.loge("responseBodyString-->$responseBodyString", 1)

                // If the body cannot be parsed, the first response is returned without a retry.
                val result = GsonUtils.fromJson(responseBodyString, ApiResponse::class.java)
                        ?: return response

                if (result.retCode == 401) {
                    // With no stored refresh time there is nothing to compare, so the 401 response
                    // is passed back as is.
                    if (TextUtils.isEmpty(SpUtil.getInstance(LeiaBoxUtils.getContext()).refreshTokenTime)) {
                        return response
                    }

                    if (StringUtils.compareTo(
                                    SpUtil.getInstance(LeiaBoxUtils.getContext()).refreshTokenTime,
                                    System.currentTimeMillis().toString()
                            ) == -1
                    ) {
                        DebugUtils.logI("刷新token" + System.currentTimeMillis(), 1)
                        val apiResponse = synchronizationRefreshToken()
                        val newToken = SpUtil.getInstance(LeiaBoxUtils.getContext()).accessToken

                        // A null result or a nonzero retCode leaves the original 401 response as
                        // the result.
                        if (apiResponse != null) {
                            if (apiResponse.retCode == 0) {
                                // == -1 刷新timestamp小于当前系统时间

                                DebugUtils.logI("token-->$newToken", 1)

                                var newRequest = addHeader(originRequest)
                                newRequest = addParam(newRequest)

                                // The first response is closed before a second proceed on the same
                                // chain.
                                response.close()
                                response = chain.proceed(newRequest)
                            }
                        }
                    } else {
                        // No refresh here; the retry uses whatever token is already stored.
                        DebugUtils.logI("已经刷新token", 1)

                        var newRequest = addHeader(originRequest)
                        newRequest = addParam(newRequest)

                        response.close()
                        response = chain.proceed(newRequest)
                    }
                }
            }
        }

        return response
    }

    /**
     * Sets access_token from storage. setEncodedQueryParameter replaces any existing access_token
     * values and inserts the token as already encoded.
     */
    private fun addParam(oldRequest: Request): Request {
        if (oldRequest.url.toString().contains("logout")) {
            return oldRequest
        }

        val newToken = SpUtil.getInstance(LeiaBoxUtils.getContext()).accessToken
        DebugUtils.loge("token-->$newToken", 1)

        val builder = oldRequest.url
                .newBuilder()
                .setEncodedQueryParameter("access_token", newToken)

        return oldRequest.newBuilder()
                .method(oldRequest.method, oldRequest.body)
                .url(builder.build())
                .build()
    }

    /**
     * addHeader appends, so a user-agent already on the request stays alongside this one.
     */
    private fun addHeader(oldRequest: Request): Request {
        val builder = oldRequest.newBuilder()
                .addHeader("user-agent", "Android-APP")
        return builder.build()
    }
}
