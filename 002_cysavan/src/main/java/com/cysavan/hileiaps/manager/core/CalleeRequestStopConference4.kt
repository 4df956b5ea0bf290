package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.TimeUtils

import io.reactivex.Observable

/**
 * The request is built lazily: the conference id, the MiriRenPS fields and the current time string
 * are read when the returned function runs, not when the tags are passed in.
 */
private fun CalleeRequestStopConference4(meetingTag: MeetingTagEntity): () -> Observable<ApiResponse<Any>> = {
    // 添加会议标签
    apiService.addTags(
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
