/*
 * Forwards info and failure event messages straight to SentryEventCore, with no filtering or other
 * work before the call.
 */
package com.cysavan.hileiaps.manager.event

internal object CallEventCore {
    /**
     * 发送事件消息，info类型
     */
    fun sendInfoMessage(message: String) {
        SentryEventCore.sendInfoMessage(message)
    }

    /**
     * 发送事件消息，fail类型
     */
    fun sendFailMessage(message: String) {
        SentryEventCore.sendFailMessage(message)
    }


}
