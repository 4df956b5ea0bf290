package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.model.MeetingTagEntity
import kotlin.jvm.internal.Ref

// The request, success and error steps that CallerRequest runs, by the names it calls them.

internal val freeConference1 = CallerRequestFreeConference1
internal val freeConference2 = FreeConferenceSuccessHandler
internal val freeConference3 = CallerRequestFreeConference3

internal val freeAccount1 = CallerRequestFreeAccount1
internal val freeAccount2 = FreeAccountSuccessHandler
internal val freeAccount3 = CallerRequestFreeAccount3
