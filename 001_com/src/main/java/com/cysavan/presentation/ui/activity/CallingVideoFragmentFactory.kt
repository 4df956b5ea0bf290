/*
 * A function object that returns a fresh CallingVideoFragment from newInstance() on every call.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.fragment.CallingVideoFragment

internal object CallingVideoFragmentFactory : () -> CallingVideoFragment {
    override fun invoke(): CallingVideoFragment = CallingVideoFragment.newInstance()
}
