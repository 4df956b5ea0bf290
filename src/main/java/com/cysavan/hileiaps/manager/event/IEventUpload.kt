/*
 * Declares the info and failure event-message sends that an uploader implements.
 */
package com.cysavan.hileiaps.manager.event

internal interface IEventUpload {

    /**
     * 发送事件消息，info类型
     */
    fun sendInfoMessage(message: String)

    /**
     * 发送事件消息，fail类型
     */
    fun sendFailMessage(message: String)

}
