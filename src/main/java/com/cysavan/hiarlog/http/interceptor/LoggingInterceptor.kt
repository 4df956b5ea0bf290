/*
 * Logs an info line for the request before proceeding and one for the response after; each needs
 * both loggable and its own flag, so a fresh Builder logs nothing.
 */
package com.cysavan.hiarlog.http.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/** Logs each request and response, under the tags that the builder gives. */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (builder.loggable && builder.logRequest) {
            // The body is written into a separate Buffer and read as UTF-8; a request without a
            // body logs an empty string.
            val body = request.body?.let { Buffer().also(it::writeTo).readUtf8() } ?: ""
            Log.i(builder.requestTag, "${request.method} ${request.url} $body")
        }
        val response = chain.proceed(request)
        if (builder.loggable && builder.logResponse) {
            // peekBody copies at most 64 KiB, leaving the full response body for the caller to
            // read.
            Log.i(builder.responseTag, "${response.code} ${request.url} ${response.peekBody(64 * 1024).string()}")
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
        fun requestTag(tag: String) = apply { requestTag = tag }
        fun response() = apply { logResponse = true }
        fun responseTag(tag: String) = apply { responseTag = tag }
        fun build() = LoggingInterceptor(this)
    }
}
