/*
 * Supplies a fresh RecordHistoryFragment on every call, for code expecting a fragment-producing
 * function.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.fragment.RecordHistoryFragment

internal object RecordHistoryFragmentProvider : () -> RecordHistoryFragment {
    override fun invoke(): RecordHistoryFragment = RecordHistoryFragment.newInstance()
}
