/*
 * Callback contract with separate no-argument success and failure notifications.
 */
package com.cysavan.publiclib.utils.permissions.callbacks

interface RequestResultListener {
    fun onSuccess()

    fun onFailed()
}
