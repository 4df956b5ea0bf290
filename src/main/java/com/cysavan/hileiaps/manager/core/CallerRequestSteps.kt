package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.model.MeetingTagEntity
import kotlin.jvm.internal.Ref

// The request, success and error steps that CallerRequest runs, by the names it calls them.

internal val stopConference1 = CallerRequestStopConference1
internal val stopConference2 = StopConferenceOnSuccess
internal val stopConference3 = CallerRequestStopConference3
internal fun stopConference4(meetingTag: MeetingTagEntity) = CallerRequestStopConference4(meetingTag)
internal val stopConference5 = ClearMeetingContent

internal val freeConference1 = CallerRequestFreeConference1
internal val freeConference2 = FreeConferenceSuccessHandler
internal val freeConference3 = CallerRequestFreeConference3

internal val freeAccount1 = CallerRequestFreeAccount1
internal val freeAccount2 = FreeAccountSuccessHandler
internal val freeAccount3 = CallerRequestFreeAccount3
