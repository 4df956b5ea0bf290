/*
 * Holds type, text, filename and size fields, all empty or zero by default.
 */
package com.cysavan.hileiaps.manager.data

data class SendFileEntity (
    var type:String = "",
    var text:String = "",
    var filename:String = "",
    var filesize:Long = 0L,
)
