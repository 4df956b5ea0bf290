/*
 * Mutable data class of message fields: conferenceID defaults to -1, other numbers to 0, strings
 * empty.
 */
package com.cysavan.hileiaps.manager.data

data class MessageEntity(
    var messageID: Int = 0,
    var conferenceID: Int = -1,
    var callerID: String = "",
    var calleeID: String = "",
    var calleeIDs: String = "",
    var reason: Int = 0,
    var userData1: String = "",
    var userData2: String = "",
    var userData3: String = ""
)
