/*
 * A no-argument factory that builds a new RecordHistoryAdapter on every call.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.record.RecordHistoryAdapter

internal object RecordHistoryAdapterProvider: () -> RecordHistoryAdapter {
    override fun invoke(): RecordHistoryAdapter = RecordHistoryAdapter()
}
