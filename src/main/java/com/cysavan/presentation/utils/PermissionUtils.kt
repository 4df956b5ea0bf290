/*
 * Asks for the overlay-window permission through PermissionKit, showing an explanation dialog
 * before the request. The work runs on the activity's UI thread, and only a FragmentActivity gets
 * a request.
 */
package com.cysavan.presentation.utils

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.cysavan.miriren.R
import com.cysavan.permission.PermissionKit
import com.cysavan.publiclib.utils.LeiaBoxUtils

object PermissionUtils {

    private const val TAG = "PermissionUtils"

    fun checkFloatPermissions(activity: Activity) {
        activity.runOnUiThread {
            // Any other Activity type returns without requesting anything.
            if (activity is FragmentActivity) {
                PermissionKit.init(activity)
                    .permissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList, beforeRequest ->
                        if (beforeRequest) {
                            // The dialog appears only on the pre-request pass. When beforeRequest
                            // is false, the callback does nothing. Texts are loaded from
                            // LeiaBoxUtils' context rather than the activity.
                            val reason =
                                LeiaBoxUtils.getContext().getString(R.string.before_reason_permission)
                            val positiveText =
                                LeiaBoxUtils.getContext().getString(R.string.label_float_permission_dialog_confirm)
                            val negativeText =
                                LeiaBoxUtils.getContext().getString(R.string.label_float_permission_dialog_cancel)
                            // Passes the denied permissions with the confirm and cancel labels.
                            scope.showRequestReasonDialog(
                                deniedList,
                                reason,
                                positiveText,
                                negativeText
                            )
                        }
                    }
                    .request(null)
            }
        }
    }
}
