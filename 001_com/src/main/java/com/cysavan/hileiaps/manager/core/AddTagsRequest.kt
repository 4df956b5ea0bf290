/*
 * Wraps the add-tags API call as a function object. Each invoke serializes the meeting's tag list
 * and a TargetEntity for the current conference to JSON, then returns the API service's Observable
 * with the SDK token.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.TimeUtils
import io.reactivex.Observable

internal class AddTagsRequest(private val meetingTag: MeetingTagEntity) :
    () -> Observable<ApiResponse<Any>> {
    override fun invoke() = run {
        getApiService().addTags(
            MiriRenPS.SDKConfig.token,
            GsonUtils.toJson(meetingTag.tags),
            GsonUtils.toJson(
                TargetEntity(
                    MiriRenPS.conferenceConfig.currentConference.id.toString(),
                    MiriRenPS.currentNo,
                    MiriRenPS.currentName,
                    MiriRenPS.conferenceConfig.currentConference.startTime,
                    TimeUtils.getCurTimeString()
                )
            )
        )
    }
}
