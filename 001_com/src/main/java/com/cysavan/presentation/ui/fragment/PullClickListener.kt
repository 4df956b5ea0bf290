/*
 * Click handler that delegates to the fragment's clickPullIv and ignores the clicked view.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View

import com.cysavan.publiclib.utils.OnMultiClickListener

internal class PullClickListener(
    private val fragment: SelectContactFragment
) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        fragment.clickPullIv()
    }
}
