/*
 * A multi-click listener that opens search: each onMultiClick passes the ContactActivity to
 * Navigator.navigateToSearch.
 */
package com.cysavan.presentation.ui.activity

import android.view.View

import com.cysavan.presentation.navigation.Navigator
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ContactSearchClickListener(
    private val activity: ContactActivity
) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        Navigator.navigateToSearch(activity)
    }
}
