/*
 * Acts as a function value that builds a new RecordUploadFragment each time it is invoked.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.fragment.RecordUploadFragment

internal object RecordUploadFragmentProvider : () -> RecordUploadFragment {
    override fun invoke(): RecordUploadFragment = RecordUploadFragment.newInstance()
}
