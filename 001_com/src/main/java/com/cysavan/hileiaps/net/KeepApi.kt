/*
 * Declares the Retrofit calls for posting device details, the conference and account keep calls,
 * conference state and sniff lookups, fetching schedule items after a tick, and listing
 * configuration. Each call returns an RxJava Observable of the ApiResponse envelope, which the
 * caller subscribes to and unwraps. Only postDeviceInfo sends a form-encoded body. Every other
 * method puts its arguments in the query string of a POST that has an empty body.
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

/**
 * scheduleLastUpdated returns the same pager-wrapped ScheduleItem list type as
 * ScheduleApi.scheduleRecentItems, so the same unwrapping serves both. Calls typed
 * ApiResponse<Any> leave the payload untyped.
 */
interface KeepApi {

    companion object {
        /**
         * Every path below starts with a slash, so Retrofit resolves it against the host root of
         * this base and drops any path segment the base might carry.
         */
        const val BASE_URL = "http://192.168.20.11:30177"
    }

    /**
     * Fields left null are omitted from the form body, but the numeric defaults are sent as 0, so
     * the server cannot tell an unmeasured value from a real zero.
     */
    @FormUrlEncoded
    @POST("/sdk.system.client.info.put.do")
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
        @Field("appVersion") appVersion: String? = null
    ): Observable<ApiResponse<Any>>


    /**
     * This method takes employeeNo then id, while checkConferenceState takes id then employeeNo.
     * Both are Strings, so arguments passed in the wrong order still compile.
     */
    @POST("/sdk.leia.ps.conference.keep.do")
    fun keepConference(@Query("employeeNo") employeeNo: String, @Query("id") id: String): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.state.do")
    fun checkConferenceState(@Query("id") id: String, @Query("employeeNo") employeeNo: String): Observable<ApiResponse<StateResponse>>

    @POST("/sdk.leia.ps.conference.sniff.do")
    fun sniffConference(@Query("employeeNo") employeeNo: String): Observable<ApiResponse<SniffResponse>>


    /**
     * sdk.leia.ps.schedule.last.updated.items
     * 获取最后更新时间之后的上限更新events
     */
    @POST("/sdk.leia.ps.schedule.last.updated.items")
    fun scheduleLastUpdated(
        @Query("no") no: String,
        @Query("count") count: Int,
        @Query("lastUpdateTick") lastUpdateTick: Long
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ScheduleItem>>>>

    @POST("/sdk.leia.account.keep.do")
    fun keepAccount(@Query("employeeNo") employeeNo: String): Observable<ApiResponse<Any>>

    /**
     * Takes no arguments, so the request is a bare POST with an empty body.
     */
    @POST("/sdk.leia.ps.configuration.list.do")
    fun getConfiguration(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>>
}
