/*
 * Holds a lambda that builds a new GridVideoAdapter with the context from
 * LeiaBoxUtils.getContext().
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.publiclib.utils.LeiaBoxUtils

private val gridVideoAdapterFactory = {
    GridVideoAdapter(LeiaBoxUtils.getContext())
}
