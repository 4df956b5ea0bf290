/*
 * Function object that returns the InCallViewModel held by the hosting CallingActivity.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel

internal class InCallViewModelProvider(
    private val fragment: CallingVideoFragment,
) : () -> InCallViewModel {
    override fun invoke(): InCallViewModel {
        // Throws if the fragment is detached or its host is not a CallingActivity.
        return (fragment.requireActivity() as CallingActivity).mViewModel
    }
}
