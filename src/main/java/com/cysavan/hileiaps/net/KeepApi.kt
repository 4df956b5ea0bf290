/*
 * Declares Retrofit endpoints for the SDK's server: keep-alive calls for an account and a
 * conference, a conference state check, schedule items updated since a tick, a conference sniff, a
 * device-info upload and the configuration list. All are POST, yet most send their arguments as
 * URL query parameters. Only postDeviceInfo uses a form-encoded body, and Retrofit omits any of
 * its nullable fields left at null. Each method returns an RxJava Observable of ApiResponse, so no
 * request is made until it is subscribed.
 */
package com.cysavan.hileiaps.net

import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ScheduleItem
import com.cysavan.hileiaps.net.model.SniffResponse
import com.cysavan.hileiaps.net.model.StateResponse
import io.reactivex.Observable
import java.util.ArrayList
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface KeepApi {


    companion object {
        /**
         * Its port matches the 30177 default used by IApiInterface.init.
         */
        const val BASE_URL = "http://192.168.20.11:30177"
    }

    /**
     * The leading slash makes Retrofit resolve each path from the host root of the base URL,
     * dropping any path the base URL carries.
     */
    @POST("/sdk.leia.account.keep.do")
    @JvmSuppressWildcards
    fun keepAccount(@Query("employeeNo") employeeNo: String): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.keep.do")
    @JvmSuppressWildcards
    fun keepConference(
        @Query("employeeNo") employeeNo: String,
        @Query("id") id: String,
    ): Observable<ApiResponse<Any>>


    @POST("/sdk.leia.ps.conference.state.do")
    @JvmSuppressWildcards
    fun checkConferenceState(
        @Query("id") id: String, @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<StateResponse>>


    /**
     * The ArrayList of ScheduleItem arrives inside an ApiPagerResponse. count and lastUpdateTick
     * are sent as query values rather than in a body.
     */
    @POST("/sdk.leia.ps.schedule.last.updated.items")
    @JvmSuppressWildcards
    fun scheduleLastUpdated(
        @Query("no") no: String,
        @Query("count") count: Int,
        @Query("lastUpdateTick") lastUpdateTick: Long,
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ScheduleItem>>>>


    @POST("/sdk.leia.ps.conference.sniff.do")
    @JvmSuppressWildcards
    fun sniffConference(
        @Query("employeeNo") employeeNo: String,
    ): Observable<ApiResponse<SniffResponse>>


    //更新设备信息
    @POST("/sdk.system.client.info.put.do")
    @FormUrlEncoded
    @JvmSuppressWildcards
    fun postDeviceInfo(
        @Field("sdkVersion") sdkVersion: String,
        @Field("os") os: String,
        @Field("osVersion") osVersion: String,
        @Field("model") model: String,
        @Field("latitude") latitude: String? = null,
        @Field("longitude") longitude: String? = null,
        @Field("no") no: String? = null,
        @Field("name") name: String? = null,
        @Field("netDelay") netDelay: Int = 0,
        @Field("netType") netType: String? = null,
        @Field("batteryLevel") batteryLevel: Int = 0,
        @Field("memory") memory: Long = 0,
        @Field("memoryFree") memoryFree: Long = 0,
        @Field("storage") storage: Long = 0,
        @Field("storageFree") storageFree: Long = 0,
        @Field("batteryTemperature") batteryTemperature: String? = null,
        @Field("timezone") timezone: String? = null,
        @Field("buildID") buildID: String? = null,
        @Field("buildName") buildName: String? = null,
        @Field("appVersion") appVersion: String? = null,



        ): Observable<ApiResponse<Any>>


    /**
     * 获取配置
     */
    @POST("/sdk.leia.ps.configuration.list.do")
    @JvmSuppressWildcards
    fun getConfiguration(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>>

}
