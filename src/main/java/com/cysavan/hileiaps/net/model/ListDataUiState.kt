/*
 * Immutable state for one list load: success flag, error text, refresh, empty and paging flags,
 * plus the nullable loaded items.
 */
package com.cysavan.hileiaps.net.model

data class ListDataUiState<T>(
    val isSuccess: Boolean = false,

    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,
    val listData: ArrayList<T>? = arrayListOf()
)
