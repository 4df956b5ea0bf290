/*
 * Holds four mutable string fields in a data class; each starts empty.
 */
package com.cysavan.hileiaps.manager.data

data class LoginAccount(
    var a: String = "",
    var p: String = "",
    var t: String = "",
    var n: String = ""
)
