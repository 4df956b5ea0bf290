/*
 * Builds the Retrofit service for RecordApi by overriding the two builder hooks of BaseNetworkApi.
 * One hook sets the OkHttp client's timeouts and adds authentication and logging; the other adds a
 * Gson converter.
 */
package com.cysavan.hileiaps.upload.net

import com.cysavan.hileiaps.net.api.BaseNetworkApi
import com.cysavan.hileiaps.net.httplogger.LoggingInterceptor
import com.cysavan.hileiaps.net.interceptor.AuthenticationInterceptor
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/*** 为服务创建实例的提供程序  */
val apiRecordService: RecordApi by lazy {
    // Created on first access and reused afterwards; the default lazy mode is synchronized.
    NetworkRecordApi.INSTANCE.getApi(RecordApi::class.java, RecordApi.BASE_URL)
}

class NetworkRecordApi : BaseNetworkApi() {
    companion object {
        /**
         * PUBLICATION mode lets several threads run the initializer at once, but only the first
         * result is kept.
         */
        val INSTANCE by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { NetworkRecordApi() }
    }

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.run {
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)

            // 设置请求拦截器
            addInterceptor(AuthenticationInterceptor())
            // 日志拦截器
            val loggingInterceptor = LoggingInterceptor.Builder()
                .loggable(true)
                .request()
                .requestTag("Request")
                .response()
                .responseTag("Response")
                .hideVerticalLine()
                .build()
            // Added after the authentication interceptor, so it logs each request as that
            // interceptor leaves it.
            addInterceptor(loggingInterceptor)
        }
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        val build = builder
        build.run {
            addConverterFactory(GsonConverterFactory.create(getGson()))
        }
        return build
    }
}
