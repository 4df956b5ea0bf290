/*
 * Receives contact search responses and redraws the search screen from them. Both a result and an
 * error clear the activity's shared filtered list, refill it or leave it empty, push it into the
 * adapter, toast when nothing matched and finally call refreshView.
 */
package com.cysavan.presentation.ui.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.presentation.ui.adapter.SearchAdapter
import com.cysavan.publiclib.toast.ToastUtils
import io.reactivex.observers.DefaultObserver
import java.util.ArrayList

class SearchContactsObserver(private val activity: SearchActivity) : DefaultObserver<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>() {
    override fun onComplete() {
    }

    override fun onNext(it: ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>) {
        // Clearing first makes each response replace the previous results instead of appending to
        // them.
        activity.mFilterBaseContacts.clear()
        // A response whose data is null leaves the list empty, so the no-result toast below is
        // shown.
        if (it.data != null) {
            it.data!!.items.let { list ->
                activity.mFilterBaseContacts.addAll(list)
            }
        }

        (activity.mSearchAdapter as BaseQuickAdapter<*, *>).setList(activity.mFilterBaseContacts)
        if (activity.mFilterBaseContacts.isEmpty()) {
            ToastUtils.show(R.string.label_search_no_result)
        }
        activity.refreshView()
    }

    /**
     * An error is handled like an empty result, so stale matches never stay on screen after a
     * failed search.
     */
    override fun onError(e: Throwable) {
        activity.mFilterBaseContacts.clear()
        (activity.mSearchAdapter as BaseQuickAdapter<*, *>).setList(activity.mFilterBaseContacts)
        ToastUtils.show(R.string.label_search_no_result)
        activity.refreshView()
    }

}
