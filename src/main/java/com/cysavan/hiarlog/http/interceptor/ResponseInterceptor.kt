package com.cysavan.hiarlog.http.interceptor

import com.cysavan.hiarlog.utils.AppUtil
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import java.io.IOException

/**
 * Turns an unreachable server or an HTTP error into a body whose code is not 200, so that the
 * caller's request takes its error branch instead of throwing.
 */
class ResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val (code, message) = try {
            val response = chain.proceed(request)
            if (response.isSuccessful) return response
            response.close()
            response.code to response.message
        } catch (e: IOException) {
            -1 to (e.message ?: e.toString())
        }
        AppUtil.printLog("request failed: $code $message")
        val body = JSONObject().put("code", code).put("message", message).toString()
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message(message)
            .body(body.toResponseBody("application/json".toMediaType()))
            .build()
    }
}
