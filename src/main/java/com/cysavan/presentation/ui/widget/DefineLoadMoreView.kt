/*
 * Footer for a SwipeRecyclerView that shows load-more state. The recycler view calls onLoading,
 * onWaitToLoadMore, onLoadFinish or onLoadError, and each of these sets the visibility of the
 * footer, its progress bar and its message. A click on the footer calls the stored
 * LoadMoreListener only when the progress bar is hidden and the message is not the no-more-data
 * text.
 */
package com.cysavan.presentation.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 上拉加载 Recyclerview Footer
 */
class DefineLoadMoreView(context: Context) : LinearLayout(context), SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    private val mProgressBar: ProgressBar
    private val mTvMessage: TextView
    /**
     * Null until setLoadMoreListener or onWaitToLoadMore supplies one; while it is null, clicks do
     * nothing.
     */
    private var mLoadMoreListener: SwipeRecyclerView.LoadMoreListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        visibility = View.VISIBLE
        // 36 dp is converted to pixels through the app-wide context rather than the constructor's.
        val minHeight = DensityUtil.dp2px(LeiaBoxUtils.getContext(), 36F) //给Footer设置最小高度
        setMinimumHeight(minHeight)
        // Must run before the findViewById calls below, which look up views inside the inflated
        // footer layout.
        inflate(context, R.layout.layout_fotter_loadmore, this)
        mProgressBar = findViewById(R.id.loadingView)
        mTvMessage = findViewById(R.id.tv_message)
        setOnClickListener(this)
    }

    /**
     * 加载更多监听
     *
     * @param mLoadMoreListener loadMoreListener
     */
    fun setLoadMoreListener(mLoadMoreListener: SwipeRecyclerView.LoadMoreListener) {
        this.mLoadMoreListener = mLoadMoreListener
    }

    /**
     * 加载更多中
     */
    override fun onLoading() {
        visibility = View.VISIBLE
        mProgressBar.visibility = View.VISIBLE
        mTvMessage.visibility = View.VISIBLE
        mTvMessage.setText(context.getString(R.string.more_loading))
    }

    /**
     * 加载结束
     *
     * @param dataEmpty boolean
     * @param hasMore boolean
     */
    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        if (!hasMore) { //已经全部加载完毕，不能点击
            visibility = View.VISIBLE
            mProgressBar.visibility = View.GONE
            mTvMessage.visibility = View.VISIBLE
            mTvMessage.setText(context.getString(R.string.no_more_data))
        } else {
            // INVISIBLE keeps the footer's height in the list, unlike GONE.
            visibility = View.INVISIBLE
        }
    }

    /**
     * 等待加载
     *
     * @param loadMoreListener LoadMoreListener
     */
    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener) {
        mLoadMoreListener = loadMoreListener
        visibility = View.VISIBLE
        mProgressBar.visibility = View.GONE
        // Both children are hidden, but the message text is still set. Because that text differs
        // from the no-more-data text and the progress bar is gone, a click here starts loading.
        mTvMessage.visibility = View.GONE
        mTvMessage.setText(context.getString(R.string.click_load_more))
    }

    /**
     * 加载错误
     *
     * @param errorCode int
     * @param errorMessage String
     */
    @SuppressLint("LogNotTimber")
    override fun onLoadError(errorCode: Int, errorMessage: String) {
        visibility = View.VISIBLE
        mProgressBar.visibility = View.GONE
        mTvMessage.visibility = View.VISIBLE
        // With the progress bar gone and the error text shown, a click on the footer calls
        // onLoadMore again as a retry.
        mTvMessage.setText(errorMessage)
        Log.i("LoadMore", "加载失败啦")
    }

    /**
     * 单击
     *
     * @param v View
     */
    @SuppressLint("LogNotTimber")
    override fun onClick(v: View) {
        if (mLoadMoreListener != null) {
            // Example: after onLoadFinish(false, false) the text is no_more_data, so clicks are
            // ignored; during onLoading the progress bar is visible, so clicks are ignored as
            // well.
            if (mTvMessage.getText() != context.getString(R.string.no_more_data)
                && mProgressBar.visibility != View.VISIBLE
            ) {

                mLoadMoreListener!!.onLoadMore()
            }

        }
    }

    /**
     * 设置加载的颜色。
     *
     * @param colorstatelist 颜色。
     */
    fun setLoadViewColor(colorstatelist: ColorStateList) {
        // Indeterminate tint properties exist only from API 21; on older versions the color is not
        // applied.
        if (Build.VERSION.SDK_INT >= 21) {
            mProgressBar.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            mProgressBar.indeterminateTintList = colorstatelist
        }
    }

}
