package com.cysavan.hileiaps.net.api

import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Builds the Retrofit services: the OkHttp client goes through RetrofitUrlManager, so every request
 * goes to the base url set at run time; calls run on the io scheduler.
 */
abstract class BaseNetworkApi {

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        return setRetrofitBuilder(retrofitBuilder).build().create(serviceClass)
    }

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder

    fun getGson(): Gson = GsonBuilder().serializeNulls().create()

    private val okHttpClient: OkHttpClient by lazy {
        setHttpClientBuilder(RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())).build()
    }
}
