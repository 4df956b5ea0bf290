package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.model.MeetingTagEntity
import kotlin.jvm.internal.Ref

// The request, success and error steps that CallerRequest runs, by the names it calls them.

internal val freeAccount1 = CallerRequestFreeAccount1
internal val freeAccount2 = FreeAccountSuccessHandler
internal val freeAccount3 = CallerRequestFreeAccount3
