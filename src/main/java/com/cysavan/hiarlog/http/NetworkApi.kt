/*
 * Supplies the UserApi Retrofit service and sets up the client and Retrofit builders through hooks
 * that BaseNetworkApi calls. One lazily created NetworkApi builds the services. The companion
 * caches the current one, starting from the BASE_URL service, and changeService replaces it. Each
 * request passes through the header and response interceptors, plus logging in debug builds, and
 * uses 30-second timeouts, Gson conversion and the coroutine call adapter.
 */
package com.cysavan.hiarlog.http

import com.google.gson.GsonBuilder
import com.cysavan.hiarlog.HiARLog
import com.cysavan.hiarlog.http.api.UserApi
import com.cysavan.hiarlog.http.base.BaseNetworkApi
import com.cysavan.hiarlog.http.base.CoroutineCallAdapterFactory
import com.cysavan.hiarlog.http.interceptor.HeadInterceptor
import com.cysavan.hiarlog.http.interceptor.LoggingInterceptor
import com.cysavan.hiarlog.http.interceptor.ResponseInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class NetworkApi : BaseNetworkApi() {

    companion object {
        /**
         * Lazy with synchronization, so only one builder object is ever created, even under
         * concurrent first use.
         */
        private val instance: NetworkApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi() }
        private val userApi: UserApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            instance.getApi(
                UserApi::class.java,
                UserApi.BASE_URL
            )
        }

        /**
         * Volatile and read only inside synchronized methods, so a swap made by changeService is
         * seen by later getService calls.
         */
        @Volatile
        private var service: UserApi? = null

        @Synchronized
        fun getService(): UserApi {
            // The default is filled in only when nothing is set yet. After changeService, that
            // service is kept, and the only way back to BASE_URL is calling changeService with it.
            if (service == null) {
                service = userApi
            }
            return service as UserApi
        }

        /**
         * 当baseUrl改变的时候
         */
        @Synchronized
        fun changeService(url: String) {
            // Builds a new service for the given URL; references that callers fetched earlier keep
            // pointing at the old one.
            service = instance.getApi(UserApi::class.java, url)
        }

    }




    /**
     * Interceptors run in the order they are added: header setup first, then response handling,
     * then logging when debug is on.
     */
    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.apply {
            addInterceptor(HeadInterceptor())
            addInterceptor(ResponseInterceptor())
            if (HiARLog.instance.isDebug()) {
                addInterceptor(
                    LoggingInterceptor.Builder()
                        //是否开启日志打印
                        .loggable(true)
                        //设置请求的打印信息的 Tag
                        .request()
                        .requestTag("Request")
                        //设置响应的打印信息的 Tag
                        .response()
                        .responseTag("Response")
                        .build()
                )

            }
            //设置超时
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            //错误重连
            retryOnConnectionFailure(true)
        }
        // Returns the same builder it was given, now configured in place.
        return builder
    }


    /**
     * Registers Gson with default settings for bodies and the coroutine call adapter on the given
     * builder, then returns it.
     */
    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        builder.apply {
            addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            addCallAdapterFactory(CoroutineCallAdapterFactory.create())
        }
        return builder
    }
}
