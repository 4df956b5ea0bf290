/*
 * Click handler that ignores the adapter it receives. It takes the item at position from the
 * fragment's upload adapter, casts it to RecordEntity and opens the video player.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.hileiaps.database.entity.RecordEntity

internal class RecordUploadItemClickListener(private val fragment: RecordUploadFragment):
    Function3<BaseQuickAdapter<*, *>, View, Int, Unit> {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.openVideoPlayer(fragment.recordUploadAdapter.data[position] as RecordEntity)
    }
}
