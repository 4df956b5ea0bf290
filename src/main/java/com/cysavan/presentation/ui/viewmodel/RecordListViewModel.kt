/*
 * Backs two inspection-record lists. One is a server search for the current user's targets, paged
 * by currentHistoryPage. The other is records stored in the local database, paged by
 * currentLocalPage. Both use pageCount items per page. Each loader resets its own page to 0 on
 * refresh, moves it on after a successful load and publishes a state through its own LiveData,
 * which the no-argument overloads expose. Network requests sit in a CompositeDisposable disposed
 * in onCleared, while database reads run in viewModelScope.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ListDataUiState
import com.cysavan.hileiaps.net.model.PageDataUiState
import com.cysavan.hileiaps.net.model.SearchTargetEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Desc 巡检记录列表数据模型
 */
class RecordListViewModel : ViewModel() {

    /**
     * Next server page, changed only by getHistoryList.
     */
    private var currentHistoryPage = 0
    /**
     * Public and shared with deleteRecord, which resets it through getUploadList(true).
     */
    var currentLocalPage = 0
    /**
     * Used for both offsets and hasMore. Changing it between calls moves the offsets: page 2 is
     * row 40 at size 20 but row 20 at size 10.
     */
    var pageCount = 20

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    private var historyListLiveData =
        EventMutableLiveData<ListDataUiState<SearchTargetEntity>>()
    private var uploadListLiveData =
        EventMutableLiveData<PageDataUiState<RecordEntity>>()

    /**
     * 获取巡检记录搜索列表
     */
    fun getHistoryList(isRefresh: Boolean) {
        if (isRefresh) {
            currentHistoryPage = 0
        }
        compositeDisposable.add(requestObservable(block = {
            apiService.searchTargetList(
                MiriRenPS.currentNo,
                "${currentHistoryPage * pageCount}",
                "${pageCount}"
            )
        }, success = {
            it?.let {
                // The page only advances on success. With total 45, the third page (offset 40)
                // gives hasMore false.
                currentHistoryPage++
                val hasMore = it.total > currentHistoryPage * pageCount
                // On error the page index stays unchanged and a failure state with an empty list
                // is posted instead.
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = hasMore,
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    listData = it.items,
                )
                historyListLiveData.postValue(listDataUiState)
            }
        }, error = {
            val listDataUiState = ListDataUiState<SearchTargetEntity>(
                isSuccess = false,
                isRefresh = isRefresh,
                isEmpty = false,
                hasMore = false,
                isFirstEmpty = false,
                listData = arrayListOf(),
            )
            historyListLiveData.postValue(listDataUiState)
        }))
    }

    fun getHistoryList() = historyListLiveData

    /**
     * 获取本地巡检记录列表
     */
    fun getUploadList(isRefresh: Boolean) {
        if (isRefresh) {
            currentLocalPage = 0
        }
        viewModelScope.launch {
            // 在 IO 线程分页查询本地记录
            val list = withContext(Dispatchers.IO) {
                // The offset is page times size, so currentLocalPage 1 with pageCount 20 reads
                // rows 20 to 39.
                RecordDataUtils.queryRecordList(currentLocalPage * pageCount, pageCount)
            }
            DebugUtils.logI("getUploadList end:${list.size}")
            // The page change and the setValue happen on the main thread, which setValue requires.
            withContext(Dispatchers.Main) {
                // Here hasMore is true whenever a full page came back. With 40 stored rows, the
                // third call gets 0 rows and sets it false.
                currentLocalPage++
                uploadListLiveData.value = PageDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = list.isEmpty(),
                    hasMore = list.size >= pageCount,
                    isFirstEmpty = isRefresh && list.isEmpty(),
                    listData = ArrayList(list),
                )
            }
        }
    }

    fun getUploadList() = uploadListLiveData

    /**
     * 删除或更新数据库记录列表
     */
    fun deleteRecord(record: RecordEntity) {
        // The reload below runs only after deleteRecord returns inside this coroutine.
        viewModelScope.launch {
            RecordDataUtils.deleteRecord(record)
            // A refresh resets currentLocalPage, so the view gets page 0 again and replaces the
            // pages it loaded before.
            getUploadList(true)
        }

    }
}
