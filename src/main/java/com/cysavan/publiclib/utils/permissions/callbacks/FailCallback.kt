/*
 * A lambda with no arguments becomes this single-method fun interface through SAM conversion.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

fun interface FailCallback {
    fun onFailed()
}
