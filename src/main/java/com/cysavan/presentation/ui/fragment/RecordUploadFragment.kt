/*
 * Shows a paged list of locally stored RecordEntity records from RecordListViewModel, with
 * pull-to-refresh and a load-more footer. Refresh requests pass true to getUploadList and footer
 * requests pass false. The observer in initListener merges each result into mUploadList and pushes
 * it to the adapter. Separately, uploadEvent applies progress events to single rows by matching
 * each event's uploadId against the record ids. Tapping a row with a local file loads that
 * record's marks in a coroutine and opens the player on the local file.
 */
package com.cysavan.presentation.ui.fragment

import android.os.Bundle

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.UploadEventEntity
import com.cysavan.hileiaps.net.model.MarkEntity
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.presentation.extensions.setNbOnItemClickListener
import com.cysavan.presentation.ui.adapter.record.RecordUploadAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.base.init
import com.cysavan.presentation.ui.base.initFooter
import com.cysavan.presentation.ui.viewmodel.RecordListViewModel
import com.cysavan.presentation.ui.widget.DefineLoadMoreView
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.LazyThreadSafetyMode

/**
 * 待上传视频
 */
class RecordUploadFragment : BaseLazyFragment(false) {
    companion object {
        fun newInstance(): RecordUploadFragment {
            return RecordUploadFragment()
        }
    }

    private val mViewModel by viewModels<RecordListViewModel>()
    /**
     * Fragment-owned copy of the loaded records: it is cleared or replaced on a refresh, appended
     * to on load-more, and handed whole to the adapter each time.
     */
    private var mUploadList = mutableListOf<RecordEntity>()

    /**
     * Created lazily without locking, so it should be used only from the main thread, as the
     * callbacks here are.
     */
    private val recordUploadAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RecordUploadAdapter()
    }

    private lateinit var footView: DefineLoadMoreView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_record_upload
    }

    override fun initView() {
        // footView holds the load-more view; its callback requests the next page with false,
        // unlike the refresh callback below.
        footView = requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_upload).init(
            VerticalLayoutManager(requireActivity()), recordUploadAdapter
        ).initFooter {
            mViewModel.getUploadList(false)
        }

        // The lookup is nullable here, so the refresh callback is attached only when the layout
        // contains this view.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefresh_upload)
            ?.init {
            mViewModel.getUploadList(true)
        }
    }

    fun uploadEvent(event: UploadEventEntity) {
        // Events are ignored before any records are loaded, and also when no row's id equals
        // event.uploadId.
        if (mUploadList.isNotEmpty()) {
            val index = recordUploadAdapter.data.indexOfFirst { it.id == event.uploadId }
            if (index != -1) {
                val recordEntity = recordUploadAdapter.data[index]
                // The bytes and status are copied onto the row before branching. A status other
                // than 1, 2 or 3 still changes these fields but does not redraw the row.
                recordEntity.uploadedBytes = event.uploadBytes
                recordEntity.uploadStatus = event.uploadStatus
                // Status 1 and 3 refresh the item, status 2 removes it
                if (event.uploadStatus == 1 || event.uploadStatus == 3) {
                    recordUploadAdapter.setData(index, recordEntity)
                } else {
                    if (event.uploadStatus == 2) {
                        recordUploadAdapter.remove(recordEntity)
                    }
                }
            }
        }
    }

    fun updateList() {
        mViewModel.getUploadList(true)
    }

    override fun initListener() {
        // Each result first stops the spinner and updates the footer's empty and has-more state,
        // and only then changes the rows.
        mViewModel.getUploadList().observe(this) { lce ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_upload).isRefreshing = false
            requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_upload).loadMoreFinish(lce.isEmpty, lce.hasMore)
            lce.run {
                if (isSuccess) {
                    // isFirstEmpty empties the list, isRefresh replaces it, and otherwise the page
                    // is appended. Example: 15 rows plus a 10-row page gives 25, while a 10-row
                    // refresh gives 10.
                    if (isFirstEmpty) {
                        mUploadList.clear()
                        recordUploadAdapter.setList(mUploadList)
                        refreshView()
                    } else if (isRefresh) {
                        mUploadList.run {
                            clear()
                            listData?.let {  addAll(it) }
                        }
                        recordUploadAdapter.setList(mUploadList)
                    } else {
                        listData?.let { mUploadList.addAll(it) }
                        recordUploadAdapter.setList(mUploadList)
                    }
                } else {
                    // A failed refresh leaves the current rows as they are. A failed load-more
                    // shows errMessage in the footer with code 0.
                    if (isRefresh) {
                        refreshView()
                    } else {
                        requireView().findViewById<SwipeRecyclerView>(R.id.rv_record_upload)
                            .loadMoreError(0, errMessage)
                    }
                }
            }
        }

        // The position is read against adapter.data, which uploadEvent may have shortened by
        // removing rows.
        recordUploadAdapter.setNbOnItemClickListener { _, _, position ->
            openVideoPlayer(recordUploadAdapter.data[position])
        }
    }

    override fun requestData() {
        mViewModel.getUploadList(true)
    }

    private fun openVideoPlayer(recordEntity: RecordEntity) {
        // The coroutine runs in lifecycleScope, so it is cancelled with the fragment's lifecycle.
        // Navigation is switched to the main dispatcher and passes the record id, the local file
        // path, a fresh ArrayList of the marks and false.
        if (!ExtUtils.isNullString(recordEntity.localVideoFilePath)) {
            lifecycleScope.launch {
                val markList: List<MarkEntity> = recordEntity.getMarkList()
                withContext(Dispatchers.Main) {
                    MiriRenPS.sdkConfig.navigatorEngine?.navigationToVideoPlayer(
                        requireActivity(), recordEntity.id, recordEntity.localVideoFilePath,
                        ArrayList(markList), false
                    )
                }
            }
        } else {
            ToastUtils.show(getString(R.string.no_video))
        }
    }

    /**
     * This is called when a first page is empty and when a refresh fails; it adds no work in those
     * cases.
     */
    override fun refreshView() {
    }
}
