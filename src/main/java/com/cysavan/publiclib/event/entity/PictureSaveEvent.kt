package com.cysavan.publiclib.event.entity

/**
 * A picture saved during a call, posted to the host on [com.cysavan.publiclib.event.CysavanEvent].
 */
data class PictureSaveEvent(val path: String, val type: Int)
