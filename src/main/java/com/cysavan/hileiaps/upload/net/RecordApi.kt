/*
 * Declares the Retrofit endpoints for records. They cover a paged target search and a sliced file
 * upload that is started, sent in frames, then ended or cancelled, all keyed by the file's md5.
 * They also cover adding tags and refreshing a token. Each method returns a Call that the caller
 * must execute or enqueue.
 */
package com.cysavan.hileiaps.upload.net

import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.HistoryTarget
import com.cysavan.hileiaps.net.model.UploadEnd
import com.cysavan.hileiaps.net.model.UploadFrame
import com.cysavan.hileiaps.net.model.UploadResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface RecordApi {
    companion object {
        const val BASE_URL = "http://203.0.113.10:30177"
    }

    @FormUrlEncoded
    @POST("/hitag/sdk.target.search.do")
    fun searchTargetList(
        @Field("creater") creater: String?, @Field("start") start: Int,
        @Field("count") count: Int,
        @Field("targetID") targetID: String?,
        @Field("type") type: String?,
        @Field("title") title: String?, @Field("userData1") userData1: String?,
        @Field("userData2") userData2: String?,
        @Field("userData3") userData3: String?, @Field("day") day: String?, @Field("operation") operation: String?,
        @Field("connector") connector: String?,
        @Field("sortBy") sortBy: String?,
        @Field("order") order: String?
    ): Call<ApiResponse<HistoryTarget>>

    /**
     * dirID defaults to 1 only for Kotlin callers; the server still receives it as a normal field.
     */
    @FormUrlEncoded
    @POST("/hiclouddisk/client.file.slice.upload.start.do")
    fun startUpload(
        @Field("md5") md5: String, @Field("size") size: Long, @Field("name") name: String,
        @Field("userID") userID: String, @Field("dirID") dirID: Int = 1
    ): Call<UploadResponse<UploadEnd>>

    /**
     * Multipart form: every part, numeric pos and size included, must be built by the caller as a
     * RequestBody.
     */
    @Multipart
    @POST("/hiclouddisk/client.file.slice.upload.frame.do")
    fun frameUpload(
        @Part("md5") md5: RequestBody, @Part("pos") pos: RequestBody,
        @Part("size") size: RequestBody, @Part("mode") mode: RequestBody, @Part("data") data: RequestBody
    ): Call<UploadResponse<UploadFrame>>

    @FormUrlEncoded
    @POST("/hiclouddisk/client.file.slice.upload.end.do")
    fun endUpload(@Field("md5") md5: String): Call<UploadResponse<UploadEnd>>

    /****
     * 取消上传
     */
    @FormUrlEncoded
    @POST("/hiclouddisk/client.file.slice.upload.cancel.do")
    fun cancelUpload(@Field("md5") md5: String): Call<UploadResponse<UploadEnd>>

    /****
     * 添加标签
     */
    @FormUrlEncoded
    @POST("/hitag/sdk.tags.add.do")
    fun addTags(
        @Field("token") token: String, @Field("tags") tags: String,
        @Field("target") target: String
    ): Call<UploadResponse<Any>>

    /****
     * 刷新token
     */
    @FormUrlEncoded
    @POST(value = "/sdk.refresh.token.do")
    fun refreshToken(@Field("token") token: String): Call<ApiResponse<String>>
}
