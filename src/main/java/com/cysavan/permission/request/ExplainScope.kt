package com.cysavan.permission.request

/**
 * Handed to the explain-reason callback: shows why the permissions are needed, asks for them
 * again on the positive button and ends this step on the negative one.
 */
class ExplainScope internal constructor(private val pb: PermissionBuilder, private val chainTask: ChainTask) {

    @JvmOverloads
    fun showRequestReasonDialog(permissions: List<String>, message: String, positiveText: String, negativeText: String? = null) {
        pb.showDialog(chainTask, message, positiveText, negativeText) { chainTask.requestAgain(permissions) }
    }
}
