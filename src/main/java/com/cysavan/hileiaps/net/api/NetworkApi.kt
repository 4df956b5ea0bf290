/*
 * Supplies the two lazily created Retrofit services. Both come from the single
 * NetworkApi.INSTANCE, so they share its one OkHttp client, with 10-second timeouts,
 * authentication and logging interceptors, and a converter that serializes nulls.
 */
package com.cysavan.hileiaps.net.api

import com.cysavan.hileiaps.net.KeepApi
import com.cysavan.hileiaps.net.UserApi
import com.cysavan.hileiaps.net.httplogger.LoggingInterceptor
import com.cysavan.hileiaps.net.interceptor.AuthenticationInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The signed JSON client of the SDK's API server. */
val apiService: UserApi by lazy(LazyThreadSafetyMode.PUBLICATION) {
    // PUBLICATION mode lets threads that race on first access each run the initializer, but every
    // caller gets the first value stored.
    NetworkApi.INSTANCE.getApi(UserApi::class.java, UserApi.BASE_URL)
}

/** The same client for the keep-alive calls. */
val apiKeepService: KeepApi by lazy(LazyThreadSafetyMode.PUBLICATION) {
    NetworkApi.INSTANCE.getApi(KeepApi::class.java, KeepApi.BASE_URL)
}

class NetworkApi : BaseNetworkApi() {
    companion object {
        val INSTANCE by lazy(LazyThreadSafetyMode.PUBLICATION) { NetworkApi() }
    }

    /**
     * Authentication is added before logging, so the logger sees each request after
     * AuthenticationInterceptor has changed it.
     */
    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(AuthenticationInterceptor())
            .addInterceptor(LoggingInterceptor.Builder().loggable(true).request().requestTag("Request")
                .response().responseTag("Response").build())

    /**
     * getGson serializes nulls, so null fields in request bodies are sent as JSON null instead of
     * being left out.
     */
    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder =
        builder.addConverterFactory(GsonConverterFactory.create(getGson()))
}
