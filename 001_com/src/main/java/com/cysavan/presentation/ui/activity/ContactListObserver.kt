/*
 * Renders each contact-list state, a ListDataUiState, into the ContactActivity's views. Every
 * update first stops the swipe-refresh spinner and reports load-more completion from isEmpty and
 * hasMore. On success it replaces or appends adapter data and picks the skeleton view. On failure
 * it shows the empty skeleton for a refresh, or a load-more error otherwise.
 */
package com.cysavan.presentation.ui.activity

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.ListDataUiState
import com.yanzhenjie.recyclerview.SwipeRecyclerView

internal class ContactListObserver<T>(
    private val activity: ContactActivity
) : Observer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: T) {
        // This is an unchecked cast: an emitted value that is not a ListDataUiState throws
        // ClassCastException here.
        val state = value as ListDataUiState<*>
        val adapter = activity.mContactAdapter as BaseQuickAdapter<Any?, *>
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        activity.findViewById<SwipeRecyclerView>(R.id.rv_contact)
            .loadMoreFinish(state.isEmpty(), state.hasMore)
        if (state.isSuccess()) {
            when {
                // This is tested before isRefresh, so when it holds, the empty skeleton wins over
                // the refresh branch.
                state.isFirstEmpty() -> {
                    adapter.setList(state.listData)
                    activity.mSkeletonLayout.showSkeletonEmpty("\u6ca1\u6709\u627e\u5230\u8054\u7cfb\u4eba")
                }
                state.isRefresh() -> {
                    adapter.setList(state.listData)
                    activity.mSkeletonLayout.showSkeletonContent()
                }
                else -> {
                    state.listData?.let { adapter.addData(it) }
                    activity.mSkeletonLayout.showSkeletonContent()
                }
            }
        } else if (state.isRefresh()) {
            activity.mSkeletonLayout.showSkeletonEmpty("\u6ca1\u6709\u627e\u5230\u8054\u7cfb\u4eba")
        } else {
            // A failure on a later page keeps the list already shown and passes errMessage to the
            // recycler with code 0.
            activity.findViewById<SwipeRecyclerView>(R.id.rv_contact)
                .loadMoreError(0, state.errMessage)
        }
    }
}
