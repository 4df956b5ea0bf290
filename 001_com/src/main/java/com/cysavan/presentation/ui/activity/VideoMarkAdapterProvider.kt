/*
 * Supplies a new, empty mark adapter on each call rather than sharing one.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.ui.adapter.record.VideoMarkAdapter

internal object VideoMarkAdapterProvider : () -> VideoMarkAdapter {
    override fun invoke(): VideoMarkAdapter = VideoMarkAdapter()
}
