/*
 * Posts a meeting's tags to the add-tags API together with a target describing the current call,
 * using the SDK token. Both the tag list and the target are serialized to JSON strings.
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

internal class CallerStopConferenceTagRequest(private val meetingTag: MeetingTagEntity) :
    () -> Observable<ApiResponse<Any>> {
    /**
     * Must run while currentConference still holds this call; CallerFreeConferenceError
     * replaces it with a new ConferenceRes.
     */
    override fun invoke(): Observable<ApiResponse<Any>> {
        // Target fields are the conference id as text, the caller number and name, the conference
        // start time, and the current time string taken when invoke runs.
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
