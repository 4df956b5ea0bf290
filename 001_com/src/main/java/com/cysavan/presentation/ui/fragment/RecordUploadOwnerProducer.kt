/*
 * A no-argument function that always returns the fragment it was constructed with.
 */
package com.cysavan.presentation.ui.fragment

import androidx.fragment.app.Fragment

internal class RecordUploadOwnerProducer(private val thisViewModels:Fragment): () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
