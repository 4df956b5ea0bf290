/*
 * Declares a Retrofit endpoint that posts an event entity as the request body, plus a mutable base
 * URL in the companion.
 */
package com.cysavan.hiarlog.http.api

import com.cysavan.hiarlog.http.BaseResponse
import com.cysavan.hiarlog.http.entity.EventAddEntity
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {

    @POST("/report_event_tracking/add")
    suspend fun uploadEvent(
        @Body entity: EventAddEntity
    ): BaseResponse<String>

    companion object{
        var BASE_URL = "https://203.0.113.10:30177"
    }
}
