/*
 * A multi-click listener for the contact screen's back control: each onMultiClick hands the
 * ContactActivity to NavigatorBack.navigateBackCommon.
 */
package com.cysavan.presentation.ui.activity

import android.view.View

import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ContactBackClickListener(
    private val activity: ContactActivity
) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        NavigatorBack.navigateBackCommon(activity)
    }
}
