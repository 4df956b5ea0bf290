/*
 * Uploads one event through whichever UserApi service NetworkApi currently holds, suspending until
 * the call completes.
 */
package com.cysavan.hiarlog.http

import com.cysavan.hiarlog.http.entity.EventAddEntity

suspend fun uploadEvent(eventEntity: EventAddEntity) =
    NetworkApi.getService().uploadEvent(eventEntity)
