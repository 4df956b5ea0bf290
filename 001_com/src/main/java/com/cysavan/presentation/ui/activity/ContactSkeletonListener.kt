/*
 * When the skeleton's empty view fires, the activity requests data again. Retry callbacks do
 * nothing.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.widget.SkeletonLayout

internal class ContactSkeletonListener(
    private val activity: ContactActivity
) : SkeletonLayout.OnSkeletonListener {
    override fun onSkeletonEmpty() {
        activity.requestData()
    }

    override fun onSkeletonRetry() {}
}
