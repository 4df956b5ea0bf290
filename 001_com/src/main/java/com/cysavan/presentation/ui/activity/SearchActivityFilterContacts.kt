/*
 * Runs the view model's contact filter for a name on the io scheduler and delivers the results to
 * a SearchContactsObserver on the main thread.
 */
package com.cysavan.presentation.ui.activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal suspend fun SearchActivity.subscribeFilteredContacts(name: String) {
    mViewModel.filterContacts(name)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(SearchContactsObserver(this))
}
