/*
 * Extension helpers for list screens. One wires a pull-to-refresh callback and spinner colour.
 * Another attaches a layout manager and adapter to a SwipeRecyclerView and returns the same view
 * for chaining. A third builds a load-more footer that shows its loading state before handing off
 * to the caller's listener.
 */
package com.cysavan.presentation.ui.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.DefineLoadMoreView
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

fun SwipeRefreshLayout.init(onRefreshListener: () -> Unit) {
    this.setOnRefreshListener {
        onRefreshListener()
    }
    if (this.isRefreshing) {

    }
    // The colour is resolved through the application context's resources, not the view's own
    // context.
    this.setColorSchemeColors(LeiaBoxUtils.getContext().resources.getColor(R.color.blue_color_level_0))
}

//SwipeRecyclerView 加载数据 加载更多方法
fun SwipeRecyclerView.init(
    layoutManger: RecyclerView.LayoutManager,
    bindAdapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): SwipeRecyclerView {
    this.layoutManager = layoutManger
    this.setHasFixedSize(true)
    // Up to 20 off-screen item views stay bound before they go back to the recycled pool.
    this.setItemViewCacheSize(20)
    adapter = bindAdapter
    // Passing isScroll as false turns off nested scrolling, for a list placed inside another
    // scrolling parent.
    this.isNestedScrollingEnabled = isScroll
    return this
}

//SwipeRecyclerView 设置没有更多数据为底部view
fun SwipeRecyclerView.initFooter(loadMoreListener: SwipeRecyclerView.LoadMoreListener): DefineLoadMoreView {
    val footerView = DefineLoadMoreView(LeiaBoxUtils.getContext())
    // When the footer itself triggers loading, it switches to its loading look first and then
    // calls the same listener the list uses.
    footerView.setLoadMoreListener {
        footerView.onLoading()
        loadMoreListener.onLoadMore()
    }
    this.addFooterView(footerView)
    // The footer is both added as a footer and registered as the load-more view, so the list
    // drives its state.
    this.setLoadMoreView(footerView)
    this.setLoadMoreListener(loadMoreListener)
    return footerView
}
