/*
 * Holds a message's title, text and type code, alongside shared key names, limits and three type
 * codes; messageType starts at 0, the same value as MESSAGE_INFO.
 */
package com.cysavan.publiclib.entity

class MessageBean {

    companion object {
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val TYPE = "message_type"

        const val MAX_COUNT = 10
        const val MAX_VISIBLE_TIME = 10 * 1000L

        const val FOCUS_INDEX = 600L

        const val SHOW_AVATAR_VIEW = 1000L

        const val MESSAGE_INFO = 0
        const val MESSAGE_WARNING = 1
        const val MESSAGE_ERROR = 2
    }

    var title: String? = null
    var message: String? = null
    var messageType: Int = 0
}
