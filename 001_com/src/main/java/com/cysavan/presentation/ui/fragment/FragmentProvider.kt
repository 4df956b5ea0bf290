/*
 * Wraps an existing fragment so it can be passed as a producer function.
 */
package com.cysavan.presentation.ui.fragment

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
