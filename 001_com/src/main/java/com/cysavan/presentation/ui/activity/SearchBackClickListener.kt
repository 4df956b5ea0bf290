/*
 * Routes a click on the search screen's back control to the common back navigation for the given
 * activity.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.publiclib.utils.OnMultiClickListener

class SearchBackClickListener(private val activity: SearchActivity) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        NavigatorBack.navigateBackCommon(activity)
    }
}
