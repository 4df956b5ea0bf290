/*
 * Logs HTTP traffic from inside an OkHttp interceptor configured by its Builder. Each call to
 * intercept reads the builder's flags, so unless loggable is set every request passes through
 * untouched. With it set, the request line is logged before proceeding and the response line
 * afterwards, timed in whole milliseconds.
 */
package com.cysavan.hileiaps.net.httplogger

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each request (method, url) and each response (code, url, time) when loggable. */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!builder.loggable) return chain.proceed(request)
        if (builder.logRequest) Log.i(builder.requestTag, "${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        if (builder.logResponse) {
            // Nanoseconds become whole milliseconds by truncation, so 2,499,999 ns is logged as
            // 2ms.
            val ms = (System.nanoTime() - start) / 1_000_000
            Log.i(builder.responseTag, "${response.code} ${request.url} (${ms}ms)")
        }
        return response
    }

    class Builder {
        internal var loggable = false
        internal var logRequest = false
        internal var logResponse = false
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun loggable(loggable: Boolean) = apply { this.loggable = loggable }
        fun request() = apply { logRequest = true }
        fun response() = apply { logResponse = true }
        fun requestTag(tag: String) = apply { requestTag = tag }
        fun responseTag(tag: String) = apply { responseTag = tag }
        /**
         * Changes no setting; it only returns the builder so a chain of calls keeps working.
         */
        fun hideVerticalLine() = this
        fun build() = LoggingInterceptor(this)
    }
}
