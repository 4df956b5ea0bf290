/*
 * Configures the HTTP stack behind the record and upload endpoints. The OkHttp builder gets fixed
 * timeouts and two interceptors, and the Retrofit builder gets a Gson converter built from the
 * inherited gson. One lazily created instance is shared through INSTANCE.
 */
package com.cysavan.hileiaps.upload.net

import com.cysavan.hileiaps.net.api.BaseNetworkApi
import com.cysavan.hileiaps.net.httplogger.LoggingInterceptor
import com.cysavan.hileiaps.net.interceptor.AuthenticationInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class NetworkRecordApi : BaseNetworkApi() {


    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added, so the logger below sees the
        // request as the authentication interceptor passes it on.
        builder.addInterceptor(AuthenticationInterceptor())
        builder.addInterceptor(
            LoggingInterceptor.Builder()
                .loggable(true)
                .request()
                .requestTag("Request")
                .response()
                .responseTag("Response")
                .hideVerticalLine()
                .build()
        )
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        return builder.addConverterFactory(GsonConverterFactory.create(gson))
    }


    companion object {
        /**
         * PUBLICATION lets racing threads each construct an instance, but only the first one
         * stored is ever returned.
         */
        val INSTANCE: NetworkRecordApi by lazy(LazyThreadSafetyMode.PUBLICATION) {
            NetworkRecordApi()
        }
    }
}
