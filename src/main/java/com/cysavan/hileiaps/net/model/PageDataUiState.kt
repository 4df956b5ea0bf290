/*
 * Describes the result of one paged list load for the UI, as success, error text, refresh and
 * emptiness flags.
 */
package com.cysavan.hileiaps.net.model

/**
 * listData is nullable but defaults to an empty list.
 */
data class PageDataUiState<T>(
    val isSuccess: Boolean = false,
    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,
    val listData: List<T>? = arrayListOf()
)
