package com.cysavan.presentation.ui.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A list laid out left to right (the call screen's avatar row). */
class HorizontalLayoutManager(context: Context?) : LinearLayoutManager(context, HORIZONTAL, false)
