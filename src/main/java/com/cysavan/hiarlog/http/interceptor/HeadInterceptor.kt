/*
 * The three headers are computed afresh inside intercept, so timestamp and sign change on every
 * request that passes through this interceptor.
 */
package com.cysavan.hiarlog.http.interceptor

import com.cysavan.hiarlog.data.DataStore
import okhttp3.Interceptor
import okhttp3.Response
import java.security.MessageDigest

/**
 * Signs each request with the stored appKey and secret: appKey, timestamp and
 * sign = md5(appKey + secret + timestamp).
 */
class HeadInterceptor : Interceptor {

    private val dataStore = DataStore()

    override fun intercept(chain: Interceptor.Chain): Response {
        val appKey = dataStore.appKey
        val timestamp = System.currentTimeMillis().toString()
        // The parts are joined as text before hashing: key k, secret s and time 1000 hash the
        // UTF-8 bytes of "ks1000".
        val digest = MessageDigest.getInstance("MD5").digest((appKey + dataStore.appSecret + timestamp).toByteArray())
        val request = chain.request().newBuilder()
            .header("appKey", appKey)
            .header("timestamp", timestamp)
            .header("sign", digest.joinToString("") { "%02x".format(it) })
            .build()
        return chain.proceed(request)
    }
}
