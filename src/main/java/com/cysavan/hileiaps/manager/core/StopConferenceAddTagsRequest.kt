/*
 * Builds the add-tags API call made when a conference stops, as a function that returns an
 * Observable. Nothing is sent until invoke is called, and then the request is made from the
 * current MiriRenPS values.
 */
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
 * Holds the tags given at construction; everything else is read from MiriRenPS when invoked.
 */
internal class StopConferenceAddTagsRequest(private val meetingTag: MeetingTagEntity) :
    () -> Observable<ApiResponse<Any>> {
    /**
     * Sends the sdkConfig token, the tags as JSON, and a JSON target holding the conference id,
     * currentNo, currentName, start time and a freshly read current time string.
     */
    override fun invoke(): Observable<ApiResponse<Any>> {
        return apiService.addTags(
            MiriRenPS.sdkConfig.token,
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
