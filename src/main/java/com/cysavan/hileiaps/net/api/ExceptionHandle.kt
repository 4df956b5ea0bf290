/*
 * Maps any Throwable from a request to an AppException, so handlers such as
 * CallerCheckOnGoingError deal with one type carrying errCode and errorMsg.
 */
package com.cysavan.hileiaps.net.api

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/** Turns any failure of a request into an AppException. */
object ExceptionHandle {
    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val TIMEOUT_ERROR = 1006

    @JvmStatic
    fun handleException(e: Throwable?): AppException = when (e) {
        // An AppException passes through unchanged. An HTTP 404 becomes errCode 404 with the
        // message "http error 404".
        null -> AppException(UNKNOWN, "unknown error")
        is AppException -> e
        is HttpException -> AppException(e.code(), "http error ${e.code()}", e.message())
        is JsonParseException -> AppException(PARSE_ERROR, "parse error", e.message)
        is SocketTimeoutException -> AppException(TIMEOUT_ERROR, "network timeout", e.message)
        is ConnectException, is UnknownHostException ->
            AppException(NETWORK_ERROR, "network error", e.message)
        else -> AppException(UNKNOWN, e.message ?: e.toString(), e.toString())
    }
}
