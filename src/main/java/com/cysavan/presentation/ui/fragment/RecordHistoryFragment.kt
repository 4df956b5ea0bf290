/*
 * Shows a paged list of SearchTargetEntity rows from RecordListViewModel in a SwipeRecyclerView,
 * with pull-to-refresh and a load-more footer. Calls to getHistoryList(true) reload from the
 * start; they come from the swipe layout, requestData and updateList. The footer calls
 * getHistoryList(false) to fetch the next page. The observer set up in initListener merges each
 * result into mHistoryList and hands the whole list to the adapter. Tapping a row builds a server
 * address from the entity's uri and opens the video player.
 */
package com.cysavan.presentation.ui.fragment

import android.os.Bundle

import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.SearchTargetEntity
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.presentation.extensions.setNbOnItemClickListener
import com.cysavan.presentation.ui.adapter.record.RecordHistoryAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.base.init
import com.cysavan.presentation.ui.base.initFooter
import com.cysavan.presentation.ui.viewmodel.RecordListViewModel
import com.cysavan.presentation.ui.widget.DefineLoadMoreView
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlin.LazyThreadSafetyMode

/**
 * 云端视频
 */
class RecordHistoryFragment : BaseLazyFragment(false) {
    companion object {
        fun newInstance(): RecordHistoryFragment {
            return RecordHistoryFragment()
        }
    }

    private val mViewModel by viewModels<RecordListViewModel>()
    /**
     * Fragment-owned copy of the loaded rows: it is cleared or replaced on a refresh and appended
     * to on load-more, and each time the whole list is passed to the adapter with setList.
     */
    private var mHistoryList = ArrayList<SearchTargetEntity>()

    /**
     * Created on first use without synchronization, so it should be accessed from only one thread,
     * as the UI callbacks here do.
     */
    private val recordHistoryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RecordHistoryAdapter()
    }

    private lateinit var footView: DefineLoadMoreView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_record_history
    }

    override fun initView() {
        // footView keeps the load-more view returned by initFooter, whose callback asks for the
        // next page with false.
        footView = requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_history).init(
            VerticalLayoutManager(requireActivity()), recordHistoryAdapter
        ).initFooter {
            mViewModel.getHistoryList(false)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_history).init {
            mViewModel.getHistoryList(true)
        }
    }

    fun updateList() {
        mViewModel.getHistoryList(true)
    }

    override fun initListener() {
        // Each emission first stops the refresh spinner and tells the list whether the result was
        // empty and whether more pages remain, and only then updates the rows.
        mViewModel.getHistoryList().observe(this) { lce ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_history).isRefreshing = false
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_history).loadMoreFinish(lce.isEmpty, lce.hasMore)
            lce.run {
                if (isSuccess) {
                    // Worked example: with 20 rows shown, a load-more returning 10 rows gives 30,
                    // while a refresh returning 10 rows gives 10.
                    if (isFirstEmpty) {
                        mHistoryList.clear()
                        recordHistoryAdapter.setList(mHistoryList)
                        refreshView()
                    } else if (isRefresh) {
                        mHistoryList.run {
                            clear()
                            listData?.let {  addAll(it) }
                        }
                        recordHistoryAdapter.setList(mHistoryList)
                    } else {
                        listData?.let { mHistoryList.addAll(it) }
                        recordHistoryAdapter.setList(mHistoryList)
                    }
                } else {
                    // A failed refresh keeps the rows already shown. A failed load-more shows
                    // errMessage in the footer with code 0.
                    if (isRefresh) {
                        refreshView()
                    } else {
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_history)
                            .loadMoreError(0, errMessage)
                    }
                }
            }
        }

        // The position indexes adapter.data, which holds the list last passed to setList.
        recordHistoryAdapter.setNbOnItemClickListener { _, _, position ->
            openVideoPlayer(recordHistoryAdapter.data[position])
        }
    }

    override fun requestData() {
        mViewModel.getHistoryList(true)
    }

    private fun openVideoPlayer(searchTargetEntity: SearchTargetEntity) {
        // A uri of "/a.mp4" yields serverDomain + "/hiclouddisk/a.mp4". The player is opened with
        // id -1 and the entity's tags. If navigatorEngine is null, nothing opens.
        if (!ExtUtils.isNullString(searchTargetEntity.uri)) {
            val videoPath =
                LeiaBoxEngine.getInstance().settingManager().serverDomain +
                        "/hiclouddisk${searchTargetEntity.uri}"
            MiriRenPS.sdkConfig.navigatorEngine
                ?.navigationToVideoPlayer(requireActivity(), -1L, videoPath, searchTargetEntity.tags, true)
        } else {
            ToastUtils.show(getString(R.string.no_video))
        }
    }

    override fun refreshView() {
    }
}
