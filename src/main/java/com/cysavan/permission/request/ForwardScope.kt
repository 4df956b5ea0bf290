package com.cysavan.permission.request

/**
 * Handed to the forward-to-settings callback: for permissions the system no longer asks for, sends
 * the user to the app's settings page on the positive button and ends this step on the negative one.
 */
class ForwardScope internal constructor(private val pb: PermissionBuilder, private val chainTask: ChainTask) {

    @JvmOverloads
    fun showForwardToSettingsDialog(permissions: List<String>, message: String, positiveText: String, negativeText: String? = null) {
        pb.showDialog(chainTask, message, positiveText, negativeText) { pb.forwardToSettings(chainTask, permissions) }
    }
}
