/*
 * Click handler that ignores the adapter it receives. It takes the item at position from the
 * fragment's own history adapter, casts it to SearchTargetEntity and opens the video player.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.hileiaps.net.model.SearchTargetEntity

internal class RecordHistoryItemClickListener(private val fragment: RecordHistoryFragment):
    Function3<BaseQuickAdapter<*, *>, View, Int, Unit> {
    override fun invoke(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.openVideoPlayer(fragment.recordHistoryAdapter.data[position] as SearchTargetEntity)
    }
}
