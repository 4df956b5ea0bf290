package com.cysavan.presentation.ui.widget.recyclerviewhelper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list, first item at the top. */
class VerticalLayoutManager(context: Context?) : LinearLayoutManager(context, VERTICAL, false)
