package com.cysavan.hiarlog.http.entity

import com.cysavan.hiarlog.db.entity.EventEntity

/** The body of one upload: a batch of stored events. */
data class EventAddEntity(val events: List<EventEntity>)
