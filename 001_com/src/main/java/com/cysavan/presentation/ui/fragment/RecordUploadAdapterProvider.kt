/*
 * A no-argument factory that builds a new RecordUploadAdapter on every call.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.record.RecordUploadAdapter

internal object RecordUploadAdapterProvider: () -> RecordUploadAdapter {
    override fun invoke(): RecordUploadAdapter = RecordUploadAdapter()
}
