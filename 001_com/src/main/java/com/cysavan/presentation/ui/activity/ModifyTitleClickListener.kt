/*
 * Routes OnMultiClickListener's onMultiClick callback to the activity's showModifyTitle.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.publiclib.utils.OnMultiClickListener

class ModifyTitleClickListener(private val activity: RecordingActivity) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        activity.showModifyTitle()
    }
}
