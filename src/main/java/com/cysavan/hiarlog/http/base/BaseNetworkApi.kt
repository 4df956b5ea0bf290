/*
 * Base for building Retrofit service proxies. getApi sets the base URL and an OkHttp client, lets
 * the subclass adjust the Retrofit builder, then creates the service. The subclass customises the
 * OkHttp builder first, and the SSL settings from SSLSocketClient are applied after that.
 */
package com.cysavan.hiarlog.http.base

import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BaseNetworkApi {

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder

    /**
     * Each read builds a new client, so every getApi call gets its own.
     */
    private val okHttpClient: OkHttpClient
        get() {
            var builder: OkHttpClient.Builder = OkHttpClient.Builder()

            builder = setHttpClientBuilder(builder)

            // Set after the subclass hook, so these replace any SSL settings the subclass chose.
            builder.sslSocketFactory(
                SSLSocketClient.getSSLSocketFactory(),
                SSLSocketClient.getX509TrustManager()!!
            )
            builder.hostnameVerifier(SSLSocketClient.getHostnameVerifier())

            return builder.build()
        }

    fun <T> getApi(serverClass: Class<T>, baseUrl: String): T {
        val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
        return setRetrofitBuilder(builder).build().create(serverClass)
    }
}
