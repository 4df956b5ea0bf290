/*
 * Feeds two paged lists to the UI through event LiveData: a remote search-history list fetched
 * with requestObservable, and a local list of pending uploads read on the IO dispatcher. Each list
 * keeps its own page counter. A refresh resets that counter to zero, and a successful load
 * advances it by one, so the offset is always page × pageCount. Remote subscriptions are collected
 * in a CompositeDisposable that is disposed in onCleared, while local work runs in viewModelScope.
 * Deleting a record triggers a fresh reload of the upload list.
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

class RecordListViewModel : ViewModel() {

    /**
     * Renaming the getter lets Java callers use getHistoryList(), which overloads rather than
     * clashes with getHistoryList(Boolean) because the parameters differ.
     */
    @get:JvmName("getHistoryList")
    val historyListLiveData = EventMutableLiveData<ListDataUiState<SearchTargetEntity>>()
    @get:JvmName("getUploadList")
    val uploadListLiveData = EventMutableLiveData<PageDataUiState<RecordEntity>>()

    private var currentHistoryPage = 0
    var currentLocalPage = 0
    /**
     * The same page size drives both the remote offsets and the local slicing.
     */
    var pageCount = 20

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun getHistoryList(isRefresh: Boolean) {
        if (isRefresh) {
            currentHistoryPage = 0
        }
        compositeDisposable.add(
            requestObservable({
                apiService.searchTargetList(
                    MiriRenPS.currentNo,
                    (currentHistoryPage*pageCount).toString(),
                    pageCount.toString()
                )
            }, {
                if (it != null) {
                    // The counter advances only on a non-null response, so a retry after an error
                    // requests the same page again.
                    currentHistoryPage += 1

                    // With total 45, the check after the second page is 45 > 40, which means more
                    // pages remain; after the third page it is 45 > 60, which means there are
                    // none.
                    val hasNext = (it.total) > currentHistoryPage*pageCount
                    val result  = ListDataUiState(
                        true,
                        isRefresh = isRefresh,
                        isEmpty = it.isEmpty(),
                        hasMore = hasNext,
                        isFirstEmpty = isRefresh && it.isEmpty(),
                        listData = it.items
                    )
                    historyListLiveData.postValue(result)
                }
            }, {
                // On failure the UI gets an empty list with the error message and the success flag
                // false.
                val result  = ListDataUiState<SearchTargetEntity>(
                    false, it.errorMsg, isRefresh, listData = ArrayList()
                )
                historyListLiveData.postValue(result)
            })
        )
    }

    fun getUploadList(isRefresh: Boolean) {
        if (isRefresh) {
            currentLocalPage = 0
        }
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                val list = RecordDataUtils.getUploadList()
                DebugUtils.logI("getUploadList start:${list.size}")

                // Slice the current page out of all pending uploads; endIndex is inclusive
                val startIndex = currentLocalPage * pageCount
                val endIndex = startIndex + pageCount - 1
                // With 45 items on page 2, start is 40 and end is 59, so the middle branch returns
                // subList(40, 45), which holds five items; page 3 returns an empty list.
                if (list.size > endIndex) {
                    list.subList(startIndex, endIndex + 1)
                } else if (list.size > startIndex) {
                    list.subList(startIndex, list.size)
                } else {
                    ArrayList<RecordEntity>()
                }
            }
            DebugUtils.logI("getUploadList end:${list.size}")
            withContext(Dispatchers.Main) {
                currentLocalPage += 1

                // This is a full-page heuristic: with exactly 40 items, page 1 still reports more
                // even though page 2 is empty.
                val hasNext = list.size >= pageCount
                val result  = PageDataUiState(
                    true,
                    isRefresh = isRefresh,
                    isEmpty = list.isEmpty(),
                    hasMore = hasNext,
                    isFirstEmpty = isRefresh && list.isEmpty(),
                    listData = list.toMutableList()
                )
                uploadListLiveData.postValue(result)
            }
        }
    }

    fun deleteRecord(record: RecordEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                RecordDataUtils.deleteByRecordId(record.id)
            }
            withContext(Dispatchers.Main) {
                // Reloading from the first page keeps later pages from being read at offsets that
                // shifted after the removal.
                getUploadList(true)
            }
        }
    }
}
