/*
 * As a fun interface, it accepts a Kotlin lambda that takes nothing and returns Unit.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

fun interface SuccessCallback {
    fun onSuccess()
}
