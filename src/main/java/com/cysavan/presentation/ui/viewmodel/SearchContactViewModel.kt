package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint
import androidx.core.util.Preconditions
import androidx.lifecycle.ViewModel
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * @Desc 联系人搜索过滤数据模型
 */
class SearchContactViewModel : ViewModel() {

    /**
     * Debounce window in milliseconds.
     */
    private val denounces = 200L

    /**
     * androidx Preconditions is a restricted API, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    fun filterContacts(name: String): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> {
        Preconditions.checkNotNull(name)
        return Observable.just(name)
            .debounce(denounces, TimeUnit.MILLISECONDS)
            .switchMap {
                // Only the first 20 matches are requested, always from offset 0.
                apiService.searchContact(
                    MiriRenPS.currentNo,
                    keyword = it,
                    start = "0",
                    count = "20"
                )
            }
    }

    /**
     * The address book that SearchActivity filters by name or number: the contacts that a search
     * with no keyword returns. Blocks, so it is called off the main thread.
     */
    fun getAddressBookList(): List<ContactResponse> =
        filterContacts("").blockingFirst().data?.items ?: emptyList()
}
