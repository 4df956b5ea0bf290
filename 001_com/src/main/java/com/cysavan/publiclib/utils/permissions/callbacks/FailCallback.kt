package com.cysavan.publiclib.utils.permissions.callbacks

/**
 * Not declared as a fun interface, so Kotlin callers cannot pass a lambda here.
 */
interface FailCallback {
    fun onFailed()
}
