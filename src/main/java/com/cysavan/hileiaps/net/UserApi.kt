/*
 * Declares the Retrofit service for the backend. Each method maps one POST endpoint to an RxJava
 * Observable that emits that endpoint's reply wrapped in ApiResponse. Most endpoints carry their
 * arguments as URL query parameters. The two tag endpoints send form-encoded bodies instead.
 * Conference calls are linked only by the id string the server hands back and by the caller's
 * employeeNo. The interface itself keeps no state and enforces no call order.
 */
package com.cysavan.hileiaps.net

import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.BindResponse
import com.cysavan.hileiaps.net.model.CheckConferenceResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.ConferenceResponse
import com.cysavan.hileiaps.net.model.ConfigurationCallResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.InfoListResponse
import com.cysavan.hileiaps.net.model.OrganizationListResponse
import com.cysavan.hileiaps.net.model.SearchTargetEntity
import com.cysavan.hileiaps.net.model.SniffResponse
import com.cysavan.hileiaps.net.model.StateResponse

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Extending ScheduleApi lets one Retrofit-created proxy expose both sets of endpoints.
 */
interface UserApi :ScheduleApi
{

    companion object
    {
        // Every path below starts with a slash, so Retrofit resolves it against the host root of
        // this base URL. Any path segment added here would be dropped from the request.
        const val BASE_URL = "http://203.0.113.10:30177"
    }

    @POST("/sdk.leia.account.apply.do")
    fun applyAccount(
        @Query("employeeNo") employeeNo: String,
        @Query("employeeName") employeeName: String
    ): Observable<ApiResponse<AccountResponse>>

    // scheduleCode defaults to null, and Retrofit leaves null @Query values out of the URL, so an
    // unscheduled conference sends no scheduleCode key at all. resolution is a non-null Int and is
    // always sent.
    @POST("/sdk.leia.ps.conference.apply.do")
    fun applyConference(
        @Query("employeeNo") employeeNo: String,
        @Query("name") name: String,
        @Query("userData1") userData1: String,
        @Query("userData2") userData2: String,
        @Query("userData3") userData3: String,
        @Query("autoAnswer") autoAnswer: String,
        @Query("resolution") resolution: Int,
        @Query("scheduleCode") scheduleCode: String? = null
    ): Observable<ApiResponse<ConferenceResponse>>

    @POST("/sdk.leia.ps.conference.sniff.do")
    fun sniffConference(
        @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<SniffResponse>>

    @POST("/sdk.leia.ps.conference.enter.do")
    fun enterConference(
        @Query("employeeNo") employeeNo: String,
        @Query("name") name: String,
        @Query("id") id: String
    ): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.exit.do")
    fun exitConference(
        @Query("employeeNo") employeeNo: String,
        @Query("id") id: String
    ): Observable<ApiResponse<Any>>

    // Parameter order here is id then employeeNo, the reverse of exitConference. Callers passing
    // arguments by position must follow this order, or the two values land under the wrong query
    // keys.
    @POST("/sdk.leia.ps.conference.free.do")
    fun freeConference(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.account.free.do")
    fun freeAccount(
        @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.cancel.do")
    fun cancelConference(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String,
        @Query("name") name: String,
        @Query("reason") reason: Int
    ): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.leia.stop.do")
    fun stopConference(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<Any>>

    // The three channel parameters default to null and are then omitted, so a plain start sends
    // only id and employeeNo.
    @POST("/sdk.leia.ps.conference.leia.start.do")
    fun startConference(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String,
        @Query("channelID") channelID: String? = null,
        @Query("groupID") groupID: String? = null,
        @Query("channelKey") channelKey: String? = null
    ): Observable<ApiResponse<Any>>

    @POST("/sdk.leia.ps.conference.state.do")
    fun checkConferenceState(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String
    ): Observable<ApiResponse<StateResponse>>

    // useAppServiceEntry defaults to 1 here and in the other lookup calls, so it is always sent,
    // as 1 unless a caller overrides it.
    @POST("/sdk.leia.ps.bind.by.token.do")
    fun bindByToken(
        @Query("token") token: String,
        @Query("useAppServiceEntry") useAppServiceEntry: Int = 1
    ): Observable<ApiResponse<BindResponse>>

    @POST("/sdk.leia.ps.bind.by.user.password.do")
    fun bindByPassword(
        @Query("user") user: String,
        @Query("password") password: String,
        @Query("useAppServiceEntry") useAppServiceEntry: Int = 1
    ): Observable<ApiResponse<BindResponse>>

    // Paging uses string offsets: start "0" with count "20" asks for the first twenty entries, and
    // the next page would pass start "20". Null conferenceID and orgNo are left out of the query.
    // Empty-string defaults such as keyword and no are still sent, as keys with empty values.
    @POST("/sdk.leia.ps.contact.search.do")
    fun searchContact(
        @Query("no") no: String = "",
        @Query("conferenceID") conferenceID: String?=null,
        @Query("type") type: String = "0",
        @Query("keyword") keyword: String = "",
        @Query("start") start: String = "0",
        @Query("count") count: String = "20",
        @Query("mode") mode: String = "0",
        @Query("orgNo") orgNo: String? = null,
        @Query("useAppServiceEntry") useAppServiceEntry: Int = 1
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>

    @POST("/sdk.leia.ps.organization.get.do")
    fun searchOrganization(
        @Query("no") no: String = "",
        @Query("conferenceID") conferenceID: String?=null,
        @Query("useAppServiceEntry") useAppServiceEntry: Int = 1
    ): Observable<ApiResponse<OrganizationListResponse>>

    @POST("/sdk.leia.ps.conference.members.add.do")
    fun inviteMembers(
        @Query("id") id: String,
        @Query("employeeNo") employeeNo: String,
        @Query("memberNos") memberNos: String,
        @Query("members") members: String
    ): Observable<ApiResponse<AddMemberResponse>>

    // Joining goes by a code rather than a conference id, and the reply has the same ConferenceRes
    // type that getConferenceDetail returns.
    @POST("/sdk.leia.ps.conference.member.add.by.code.do")
    fun joinConference(
        @Query("code") code: String,
        @Query("employeeNo") employeeNo: String,
        @Query("name") name: String
    ): Observable<ApiResponse<ConferenceRes>>

    @POST("/sdk.leia.ps.conference.detail.do")
    fun getConferenceDetail(
        @Query("id") id: String
    ): Observable<ApiResponse<ConferenceRes>>

    @POST("/sdk.leia.ps.user.info.get.do")
    fun getInfo(
        @Query("no") no: String,
        @Query("useAppServiceEntry") useAppServiceEntry:Int=1
    ): Observable<ApiResponse<ContactResponse>>

    @POST("/sdk.leia.ps.users.info.get.do")
    fun getInfoList(
        @Query("nos") nos: String,
        @Query("useAppServiceEntry") useAppServiceEntry:Int=1
    ): Observable<ApiResponse<InfoListResponse>>

    // With no parameters, Retrofit sends this POST with an empty body and no query string.
    @POST("/sdk.configuration.get.do")
    fun getConfigurationCall(
    ): Observable<ApiResponse<ConfigurationCallResponse>>

    // Nullable fields left null are omitted from the URL. The numeric fields default to 0 and are
    // non-null, so an unset batteryLevel, netDelay or memory is still reported as 0 rather than
    // left out.
    @POST("/sdk.system.client.info.put.do")
    fun postDeviceInfo(
        @Query("sdkVersion") sdkVersion:String,
        @Query("os") os:String,
        @Query("osVersion") osVersion:String,
        @Query("model") model:String,
        @Query("latitude") latitude:String?=null,
        @Query("longitude") longitude:String?=null,
        @Query("no") no:String?=null,
        @Query("name") name:String?=null,
        @Query("netDelay") netDelay:Int=0,
        @Query("netType") netType:String?=null,
        @Query("batteryLevel") batteryLevel:Int=0,
        @Query("memory") memory:Long=0L,
        @Query("memoryFree") memoryFree:Long=0L,
        @Query("storage") storage:Long=0L,
        @Query("storageFree") storageFree:Long=0L,
        @Query("batteryTemperature") batteryTemperature:String?=null,
        @Query("timezone") timezone:String?=null,
        @Query("buildID") buildID:String?=null,
        @Query("buildName") buildName:String?=null
        ): Observable<ApiResponse<Any>>

    // @FormUrlEncoded moves the @Field values into an application/x-www-form-urlencoded body
    // instead of the query string. The path still resolves against the same host as the other
    // calls.
    @POST("/hitag/sdk.tags.add.do")
    @FormUrlEncoded
    fun addTags(
        @Field("token") token: String,
        @Field("tags") tags: String,
        @Field("target") target: String,
    ): Observable<ApiResponse<Any>>

    // Unlike the nullable query defaults above, these defaults are non-null, so creater is always
    // sent, as an empty value when not given. start and count page the same way as in
    // searchContact.
    @POST("/hitag/sdk.target.search.do")
    @FormUrlEncoded
    fun searchTargetList(
        @Field("creater") creater: String ="",
        @Field("start") start: String = "0",
        @Field("count") count: String = "20",
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<SearchTargetEntity>>>>

    // Takes only employeeNo, so it can be called before any conference id is known.
    @POST("/sdk.leia.ps.conference.my.ongoing.get.do")
    fun checkOnGoing(
        @Query("employeeNo") employeeNo:String
    ): Observable<ApiResponse<CheckConferenceResponse>>
}
