/*
 * A no-argument function object that returns a new CallingDetailFragment from newInstance() each
 * time it is invoked.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.fragment.CallingDetailFragment

internal object CallingDetailFragmentFactory : () -> CallingDetailFragment {
    override fun invoke(): CallingDetailFragment = CallingDetailFragment.newInstance()
}
